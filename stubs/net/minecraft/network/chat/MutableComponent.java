// Plain stand-in for the host (Minecraft 1.21.1), which no registry here serves: only what the mod, the example and the tests use.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String text;
    private final Style style;

    MutableComponent(String text, Style style) { this.text = text; this.style = style; }

    /**
     * Returns a copy; the game restyles and returns this.
     */
    public MutableComponent withStyle(UnaryOperator<Style> change) { return new MutableComponent(text, change.apply(style)); }

    @Override public String getString() { return text; }

    @Override public String toString() { return text; }
}
