// Plain stand-in for NeoForge 21.1 (the host), which no registry here serves: only what the mod, the example and the tests use.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
