// Stand-in for NeoForge's ModConfig: its types.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        CLIENT,
        SERVER
    }
}
