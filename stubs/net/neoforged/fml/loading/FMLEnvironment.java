// Plain stand-in for NeoForge 21.1 (the host), which no registry here serves: only what the mod, the example and the tests use.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/** The client dist: one JVM plays the client and the integrated server. */
public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}
