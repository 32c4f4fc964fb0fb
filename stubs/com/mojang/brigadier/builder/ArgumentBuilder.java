// Plain stand-in for Brigadier, which no registry here serves: only what ModCommands uses; words are split on spaces.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

/** One node of a command tree: a literal word, or a word argument stored under its name. */
public class ArgumentBuilder<S> {
    private final String name;
    private final boolean literal;
    private final List<ArgumentBuilder<S>> children = new ArrayList<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    private ArgumentBuilder(String name, boolean literal) { this.name = name; this.literal = literal; }

    public static <S> ArgumentBuilder<S> literal(String name) { return new ArgumentBuilder<>(name, true); }

    public static <S> ArgumentBuilder<S> argument(String name) { return new ArgumentBuilder<>(name, false); }

    /**
     * Keeps the child builder itself, so a later change to the child still changes this tree,
     * while Brigadier builds the child into a node at this call.
     */
    public ArgumentBuilder<S> then(ArgumentBuilder<S> child) { children.add(child); return this; }

    public ArgumentBuilder<S> requires(Predicate<S> requirement) { this.requirement = requirement; return this; }

    public ArgumentBuilder<S> executes(Command<S> command) { this.command = command; return this; }

    public String getName() { return name; }

    public boolean isLiteral() { return literal; }

    public List<ArgumentBuilder<S>> getArguments() { return children; }

    public Predicate<S> getRequirement() { return requirement; }

    public Command<S> getCommand() { return command; }
}
