/*
 * Implements a directional Create kinetic block for a cardan connector. Its shaft face counts as
 * connected only while its block entity is linked to a partner. Placement picks a facing from
 * adjacent shaft faces, and hitboxes are built once per facing. Every removal path (player break,
 * sneak-wrench or any other removal) tears down the linked partner. Only the player-driven paths
 * drop the partner's item at the broken end. The block entity renderer draws the block, and the
 * block entity is ticked on client and server alike.
 */
package dev.bene256.sablekardanwelle.content;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.content.kinetics.base.IRotate;

import dev.bene256.sablekardanwelle.ModBlockEntities;
import dev.bene256.sablekardanwelle.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class CardanConnectorBlock extends DirectionalKineticBlock implements EntityBlock {
    // Hitbox extents along the facing axis, relative to the block centre.
    private static final double HITBOX_CONNECTOR_SHIFT = 0.0D;
    private static final double HITBOX_MODEL_START = -0.5D;
    private static final double HITBOX_MODEL_END = 0.5D;
    /**
     * Half-width of the square cross-section, so the sides span 0.25 to 0.75 of the block.
     */
    private static final double HITBOX_MODEL_RADIUS = 0.25D;
    /**
     * Shapes are built once at class load, one per facing; getShape only selects among them.
     */
    private static final VoxelShape SHAPE_DOWN = createConnectorShape(Direction.DOWN);
    private static final VoxelShape SHAPE_UP = createConnectorShape(Direction.UP);
    private static final VoxelShape SHAPE_NORTH = createConnectorShape(Direction.NORTH);
    private static final VoxelShape SHAPE_SOUTH = createConnectorShape(Direction.SOUTH);
    private static final VoxelShape SHAPE_WEST = createConnectorShape(Direction.WEST);
    private static final VoxelShape SHAPE_EAST = createConnectorShape(Direction.EAST);

    /*
     * Kinetic block built on DirectionalKineticBlock rather than AbstractShaftBlock:
     * this is a connector, not a Create shaft.
     */
    public CardanConnectorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New connectors default to facing UP until placement or rotation changes it.
        this.registerDefaultState(this.defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // The shaft turns about its facing axis, e.g. NORTH or SOUTH gives Z.
        return state.getValue(FACING).getAxis();
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the facing side can carry a shaft, and only while the block entity holds a partner
        // position, so neighbours never couple to an unlinked connector.
        if (face != state.getValue(FACING)) {
            return false;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof CardanConnectorBlockEntity connector && connector.isLinked();
    }

    @Override
    public @Nullable Direction getPreferredFacing(BlockPlaceContext context) {
        // Each neighbour whose shaft points back at the clicked position votes for the facing
        // opposite to it. Votes on two different axes return null, leaving the choice to the
        // default placement. Votes on one axis keep the later side in Direction.values() order.
        // Example: shafts both north and south give NORTH, from the south neighbour.
        Direction preferredFacing = null;

        for (Direction side : Direction.values()) {
            BlockPos neighborPos = context.getClickedPos().relative(side);
            BlockState neighborState = context.getLevel().getBlockState(neighborPos);

            if (neighborState.getBlock() instanceof IRotate rotate
                && rotate.hasShaftTowards(context.getLevel(), neighborPos, neighborState, side.getOpposite())) {

                if (preferredFacing != null && preferredFacing.getAxis() != side.getAxis()) {
                    return null;
                }

                preferredFacing = side.getOpposite();
            }
        }

        return preferredFacing;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The switch covers all six directions, so every facing maps to one precomputed shape.
        return switch (state.getValue(FACING)) {
            case DOWN -> SHAPE_DOWN;
            case UP -> SHAPE_UP;
            case NORTH -> SHAPE_NORTH;
            case SOUTH -> SHAPE_SOUTH;
            case WEST -> SHAPE_WEST;
            case EAST -> SHAPE_EAST;
        };
    }

    private static VoxelShape createConnectorShape(Direction facing) {
        return boxAlongFacing(facing, HITBOX_MODEL_START, HITBOX_MODEL_END, HITBOX_MODEL_RADIUS);
    }

    /**
     * Maps local offsets along the facing to block coordinates and orders them. Example for UP:
     * sign +1, start = 0.5 + (-0.5) = 0, end = 1, so the box is (0.25, 0, 0.25)–(0.75, 1, 0.75).
     * For DOWN, start = 1 and end = 0, which is why min and max are taken.
     */
    private static VoxelShape boxAlongFacing(Direction facing, double localStart, double localEnd, double radius) {
        double start = axisCoordinate(facing, localStart);
        double end = axisCoordinate(facing, localEnd);
        double axisMin = Math.min(start, end);
        double axisMax = Math.max(start, end);
        double sideMin = 0.5D - radius;
        double sideMax = 0.5D + radius;

        return switch (facing.getAxis()) {
            case X -> Shapes.box(axisMin, sideMin, sideMin, axisMax, sideMax, sideMax);
            case Y -> Shapes.box(sideMin, axisMin, sideMin, sideMax, axisMax, sideMax);
            case Z -> Shapes.box(sideMin, sideMin, axisMin, sideMax, sideMax, axisMax);
        };
    }

    private static double axisCoordinate(Direction facing, double localAxisOffset) {
        // Negative facings mirror the offset about the block centre, so local offsets always run
        // in the facing direction.
        double sign = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1.0D : -1.0D;
        return 0.5D + sign * (HITBOX_CONNECTOR_SHIFT + localAxisOffset);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Link teardown and drops run only on the server; the client learns of the change through
        // block entity sync.
        if (!level.isClientSide()) {
            BlockEntity blockEntity = level.getBlockEntity(pos);

            if (blockEntity instanceof CardanConnectorBlockEntity connector) {
                // Unlinks both ends and destroys the partner block without drops; it returns true
                // only when a loaded partner pointing back here was destroyed.
                boolean partnerWasLinked = connector.destroyLinkedPartner(false);

                // The partner is destroyed without drops, so its item is dropped here at the
                // broken end when the player would normally get drops.
                if (partnerWasLinked && !player.isCreative() && player.hasCorrectToolForDrops(state)) {
                    dropPartnerConnectorAtBrokenEnd(level, pos);
                }
            }
        }

        // The base behaviour still runs for this block itself.
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        BlockEntity blockEntity = level.getBlockEntity(pos);

        // Captured before the super call, because that call may remove this block, and onRemove
        // then clears the link.
        boolean partnerWasLinked = blockEntity instanceof CardanConnectorBlockEntity connector && connector.hasLinkedPartner();
        InteractionResult result = super.onSneakWrenched(state, context);

        // The item is dropped only if the wrench actually removed this block; unlike a normal
        // break, no tool check applies.
        if (!level.isClientSide()
            && partnerWasLinked
            && player != null
            && !player.isCreative()
            && !level.getBlockState(pos).is(this)) {
            dropPartnerConnectorAtBrokenEnd(level, pos);
        }

        return result;
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change that keeps the same block, such as a new facing, leaves the link intact.
        if (!state.is(newState.getBlock()) && !level.isClientSide()) {
            BlockEntity blockEntity = level.getBlockEntity(pos);

            // Partner drops are handled in playerWillDestroy() and onSneakWrenched(). Here the partner
            // is always destroyed so no dangling connector remains, whatever removed this block.
            if (blockEntity instanceof CardanConnectorBlockEntity connector) {
                // After playerWillDestroy or onSneakWrenched has already unlinked, this finds no
                // partner and returns false, so the partner is not destroyed twice.
                connector.destroyLinkedPartner(false);
            }
        }

        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    private void dropPartnerConnectorAtBrokenEnd(Level level, BlockPos pos) {
        // Drops one connector item at this block's position, standing in for the partner destroyed
        // without drops.
        popResource(level, pos, new ItemStack(ModItems.CARDAN_CONNECTOR.get()));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No baked model is drawn; all visuals come from the block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CardanConnectorBlockEntity(pos, state);
    }

    /*
     * Ticks the connector block entity on both sides.
     */
    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(
        Level level,
        BlockState state,
        BlockEntityType<T> blockEntityType
    ) {
        // The cast holds because only the connector block entity type receives this ticker; other
        // types get null.
        if (blockEntityType == ModBlockEntities.CARDAN_CONNECTOR.get()) {
            return (ignoredLevel, ignoredPos, ignoredState, blockEntity) ->
                ((CardanConnectorBlockEntity) blockEntity).tick();
        }

        return null;
    }
}
