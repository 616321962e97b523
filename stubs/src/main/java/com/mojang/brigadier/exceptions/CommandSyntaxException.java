// Stand-in for the game library's CommandSyntaxException (not the library): a parse or run failure with its position.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.ImmutableStringReader;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }

    /** Appends where in the input the failure happened, as the game's messages do. */
    public static CommandSyntaxException at(ImmutableStringReader reader, String message) {
        // The library quotes only the last ten characters before the cursor.
        return new CommandSyntaxException(message + " at position " + reader.getCursor() + ": "
                + reader.getString().substring(0, Math.min(reader.getCursor(), reader.getString().length())) + "<--[HERE]");
    }
}
