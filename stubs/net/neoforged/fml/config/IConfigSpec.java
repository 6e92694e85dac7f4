// Stand-in for NeoForge's IConfigSpec: only a type here.
package net.neoforged.fml.config;

public interface IConfigSpec {
}
