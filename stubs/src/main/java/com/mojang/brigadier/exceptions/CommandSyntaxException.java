// Stand-in for the game/loader type com.mojang.brigadier.exceptions.CommandSyntaxException: not the game, only the members the mod calls.
package com.mojang.brigadier.exceptions;


public class CommandSyntaxException extends Exception {
}
