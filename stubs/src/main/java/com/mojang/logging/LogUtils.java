// Stand-in for the game/loader type com.mojang.logging.LogUtils: not the game, only the members the mod calls.
package com.mojang.logging;

import org.slf4j.Logger;

public class LogUtils {
    public static Logger getLogger() { return null; }
}
