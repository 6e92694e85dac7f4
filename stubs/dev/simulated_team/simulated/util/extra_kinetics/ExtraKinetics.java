// Stand-in for Simulated's ExtraKinetics: the block type whose rotation configuration is looked up by name.
package dev.simulated_team.simulated.util.extra_kinetics;

import com.simibubi.create.content.kinetics.base.IRotate;

public final class ExtraKinetics {
    private ExtraKinetics() {
    }

    public interface ExtraKineticsBlock {
        IRotate getExtraKineticsRotationConfiguration();
    }
}
