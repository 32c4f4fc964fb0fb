// Plain stand-in for Brigadier, which no registry here serves: only what ModCommands uses; words are split on spaces.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
