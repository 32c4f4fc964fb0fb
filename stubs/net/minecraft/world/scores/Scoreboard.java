// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class Scoreboard {
    private final Map<String, Objective> objectives = new HashMap<>();

    public Objective getObjective(String name) { return objectives.get(name); }

    /** Stand-in for the vanilla addObjective: a dummy objective under this name. */
    public Objective addObjective(String name) { return objectives.computeIfAbsent(name, n -> new Objective()); }

    /** A holder's score starts at 0, as in the game. */
    public ScoreAccess getOrCreatePlayerScore(Entity holder, Objective objective) {
        return objective.scores.computeIfAbsent(holder.getScoreboardName(), n -> new ScoreAccess());
    }
}
