/*
 * Builds two config specs in a static initializer. The server spec holds the maximum shaft length
 * and the overlength grace ticks in a cardan_shaft section, and the client spec holds a
 * ratchet-sound toggle in a sounds section. The private value handles are read through static
 * getters, which the mod class forwards. The specs must be registered with the mod container
 * before those getters return loaded values.
 */
package dev.bene256.sablekardanwelle;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SableKardanwelleConfig {
    /**
     * These defaults seed the defined values. The length is bounded to 1.0–256.0 blocks and the
     * grace period to 0–1200 ticks, so stored values outside those bounds are not used as given.
     */
    public static final double DEFAULT_MAX_CARDAN_SHAFT_LENGTH = 12.0;
    public static final int DEFAULT_OVERLENGTH_GRACE_TICKS = 40;
    public static final ModConfigSpec SERVER_SPEC;
    public static final ModConfigSpec CLIENT_SPEC;

    private static final ModConfigSpec.DoubleValue MAX_CARDAN_SHAFT_LENGTH;
    private static final ModConfigSpec.IntValue OVERLENGTH_GRACE_TICKS;
    private static final ModConfigSpec.BooleanValue PLAY_EXTENSION_RATCHET_SOUND;

    static {
        ModConfigSpec.Builder serverBuilder = new ModConfigSpec.Builder();
        serverBuilder.push("cardan_shaft");
        MAX_CARDAN_SHAFT_LENGTH = serverBuilder
                .comment("Maximum allowed cardan shaft length in blocks, measured through Sable sub-level space.")
                .defineInRange("maxLength", DEFAULT_MAX_CARDAN_SHAFT_LENGTH, 1.0, 256.0);
        OVERLENGTH_GRACE_TICKS = serverBuilder
                .comment("Runtime grace period in ticks before an already linked cardan shaft breaks after exceeding maxLength.")
                .defineInRange("overlengthGraceTicks", DEFAULT_OVERLENGTH_GRACE_TICKS, 0, 1200);
        // Each section must be popped before build, so both server values stay inside the
        // cardan_shaft group.
        serverBuilder.pop();
        SERVER_SPEC = serverBuilder.build();

        ModConfigSpec.Builder clientBuilder = new ModConfigSpec.Builder();
        clientBuilder.push("sounds");
        PLAY_EXTENSION_RATCHET_SOUND = clientBuilder
                .comment("Whether the local client plays the ratcheting wind-up click while previewing or stretching cardan shafts.")
                .define("playExtensionRatchetSound", true);
        clientBuilder.pop();
        CLIENT_SPEC = clientBuilder.build();
    }

    private SableKardanwelleConfig() {
    }

    /**
     * Returns the live server value. CardanPreviewClient uses it to clamp free-aim previews and to
     * colour targets that are too long.
     */
    public static double maxCardanShaftLength() {
        return MAX_CARDAN_SHAFT_LENGTH.get();
    }

    public static int overlengthGraceTicks() {
        return OVERLENGTH_GRACE_TICKS.get();
    }

    public static boolean playExtensionRatchetSound() {
        return PLAY_EXTENSION_RATCHET_SOUND.get();
    }
}
