// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Objective {
    /** Scores of this objective, keyed by scoreboard name. */
    final Map<String, ScoreAccess> scores = new HashMap<>();
}
