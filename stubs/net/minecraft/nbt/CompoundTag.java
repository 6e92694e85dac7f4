// Stand-in for Minecraft's CompoundTag: named values in a map.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> tags = new HashMap<>();

    public void putInt(String key, int value) {
        this.tags.put(key, value);
    }

    public void putFloat(String key, float value) {
        this.tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.tags.put(key, value);
    }

    public boolean contains(String key) {
        return this.tags.containsKey(key);
    }

    /**
     * Any non-int value gives 0 here; Minecraft converts other numeric tags too.
     */
    public int getInt(String key) {
        return this.tags.get(key) instanceof Integer value ? value : 0;
    }

    public float getFloat(String key) {
        return this.tags.get(key) instanceof Float value ? value : 0.0F;
    }

    public boolean getBoolean(String key) {
        return this.tags.get(key) instanceof Boolean value && value;
    }
}
