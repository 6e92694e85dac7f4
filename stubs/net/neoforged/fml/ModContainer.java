// Stand-in for NeoForge's ModContainer: keeps the configs that the mod registers.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final Map<ModConfig.Type, IConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec) {
        this.configs.put(type, configSpec);
    }

    // Host side: the config of a type, as the loader would open its file.
    public IConfigSpec getConfig(ModConfig.Type type) {
        return this.configs.get(type);
    }
}
