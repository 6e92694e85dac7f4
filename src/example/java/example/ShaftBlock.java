// Create's shaft, as the example builds it: a kinetic block with a shaft at both ends of its axis.
package example;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * A block that implements Create's IRotate to report its axis and shaft faces, and EntityBlock to
 * create and tick a Shaft block entity for each placed block.
 */
public final class ShaftBlock extends Block implements IRotate, EntityBlock {
    /**
     * The AXIS value of a state decides both the rotation axis and which two faces carry a shaft.
     */
    public static final Property<Direction.Axis> AXIS = new Property<>("axis");
    /**
     * SHAFT must be declared before TYPE: static fields initialise in textual order, so the
     * builder would otherwise receive a null block.
     */
    public static final ShaftBlock SHAFT = new ShaftBlock();
    public static final BlockEntityType<Shaft> TYPE = BlockEntityType.Builder.<Shaft>of(Shaft::new, SHAFT).build(null);

    private ShaftBlock() {
        super(BlockBehaviour.Properties.of());
    }

    public static BlockState along(Direction.Axis axis) {
        return SHAFT.defaultBlockState().setValue(AXIS, axis);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the two faces on the state's axis count: with AXIS X, EAST and WEST give true and
        // every other face gives false.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Shaft(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker casts every block entity it gets to Shaft, which holds because newBlockEntity
        // only ever creates Shaft instances.
        return (tickLevel, pos, tickState, blockEntity) -> ((Shaft) blockEntity).tick();
    }

    public static final class Shaft extends KineticBlockEntity {
        public Shaft(BlockPos pos, BlockState state) {
            super(TYPE, pos, state);
        }

        @Override
        public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        }
    }
}
