// Stand-in for Create's DirectionalKineticBlock: a kinetic block with a FACING.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class DirectionalKineticBlock extends Block implements IRotate, IWrenchable {
    public static final Property<Direction> FACING = new Property<>("facing");

    protected DirectionalKineticBlock(Properties properties) {
        super(properties);
    }

    /**
     * Abstract here; Create's own method picks a facing from neighbouring shafts.
     */
    public abstract Direction getPreferredFacing(BlockPlaceContext context);
}
