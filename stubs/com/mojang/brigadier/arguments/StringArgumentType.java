// Plain stand-in for Brigadier, which no registry here serves: only what ModCommands uses; words are split on spaces.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

/** One word, up to the next space. */
public class StringArgumentType {
    /**
     * Here any run of non-space characters fits, while Brigadier's word() allows only letters,
     * digits and the characters _ - . +
     */
    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }
}
