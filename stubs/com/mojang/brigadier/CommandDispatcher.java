// Plain stand-in for Brigadier, which no registry here serves: only what ModCommands uses; words are split on spaces.
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, ArgumentBuilder<S>> roots = new HashMap<>();

    /**
     * Registering a second tree under a name already taken replaces the first one here, while
     * Brigadier merges the new tree into the existing node.
     */
    public void register(ArgumentBuilder<S> command) { roots.put(command.getName(), command); }

    public boolean hasCommand(String name) { return roots.containsKey(name); }

    /**
     * Walks the tree a word at a time, a literal child before an argument one; a node whose
     * requirement the source fails is not there for it. The last node must have a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = input.trim().split(" +");
        Map<String, String> arguments = new HashMap<>();
        ArgumentBuilder<S> node = visible(roots.get(words[0]), source);
        for (int i = 1; i < words.length && node != null; i++) node = child(node, words[i], source, arguments);
        if (node == null || node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S> child(ArgumentBuilder<S> node, String word, S source, Map<String, String> arguments) {
        for (ArgumentBuilder<S> child : node.getArguments()) {
            if (child.isLiteral() && child.getName().equals(word)) return visible(child, source);
        }
        for (ArgumentBuilder<S> child : node.getArguments()) {
            if (!child.isLiteral() && visible(child, source) != null) {
                arguments.put(child.getName(), word);
                return child;
            }
        }
        return null;
    }

    private ArgumentBuilder<S> visible(ArgumentBuilder<S> node, S source) {
        return node != null && node.getRequirement().test(source) ? node : null;
    }
}
