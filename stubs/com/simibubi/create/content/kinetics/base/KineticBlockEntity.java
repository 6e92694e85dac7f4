// Stand-in for Create's KineticBlockEntity: a small kinetic network that spreads speed between connected blocks.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class KineticBlockEntity extends BlockEntity {
    public BlockPos source;
    public Long network;
    protected boolean updateSpeed = true;
    protected float speed;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract void addBehaviours(List<BlockEntityBehaviour> behaviours);

    public float getSpeed() {
        return this.speed;
    }

    public float getTheoreticalSpeed() {
        return this.speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setSource(BlockPos source) {
        this.source = source;
        // Create drops the source when no kinetic block entity stands there; this stub keeps it
        // and leaves the network unchanged.
        if (this.level != null && this.level.getBlockEntity(source) instanceof KineticBlockEntity from) {
            this.network = from.network != null ? from.network : source.asLong();
        }
    }

    public void removeSource() {
        float previousSpeed = getSpeed();
        this.speed = 0.0F;
        this.source = null;
        this.network = null;
        onSpeedChanged(previousSpeed);
    }

    public void clearKineticInformation() {
        this.speed = 0.0F;
        this.source = null;
        this.network = null;
    }

    public void onSpeedChanged(float previousSpeed) {
    }

    // Sends the block entity to the clients; the stand-in has none.
    public void sendData() {
    }

    public void tick() {
        if (this.level != null && !this.level.isClientSide() && this.updateSpeed) {
            attachKinetics();
        }
    }

    public void remove() {
        detachKinetics();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        remove();
    }

    // Takes the speed of a connected turning neighbour, then passes it on to connected neighbours that stand still.
    public void attachKinetics() {
        // Create hands this work to its rotation propagator, which also breaks blocks whose speeds
        // conflict; this stub just takes the first turning neighbour and fills still blocks
        // breadth-first.
        this.updateSpeed = false;
        if (this.level == null || this.level.isClientSide()) {
            return;
        }
        // A block that turns with no source is a source itself and keeps its speed.
        if (this.speed == 0.0F || this.source != null) {
            for (KineticBlockEntity neighbour : connectedNeighbours()) {
                if (neighbour.getTheoreticalSpeed() != 0.0F && !this.getBlockPos().equals(neighbour.source)) {
                    setSpeed(neighbour.getTheoreticalSpeed() * modifier(neighbour, this));
                    setSource(neighbour.getBlockPos());
                    break;
                }
            }
        }
        Deque<KineticBlockEntity> queue = new ArrayDeque<>(List.of(this));
        while (!queue.isEmpty()) {
            KineticBlockEntity current = queue.poll();
            if (current.getTheoreticalSpeed() == 0.0F) {
                continue;
            }
            for (KineticBlockEntity neighbour : current.connectedNeighbours()) {
                if (neighbour.getTheoreticalSpeed() == 0.0F) {
                    neighbour.setSpeed(current.getTheoreticalSpeed() * modifier(current, neighbour));
                    neighbour.setSource(current.getBlockPos());
                    queue.add(neighbour);
                }
            }
        }
    }

    // Takes the speed back from every block that got it through this one.
    public void detachKinetics() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }
        Deque<KineticBlockEntity> queue = new ArrayDeque<>(List.of(this));
        while (!queue.isEmpty()) {
            KineticBlockEntity current = queue.poll();
            for (BlockPos pos : current.neighbourLocations()) {
                if (this.level.getBlockEntity(pos) instanceof KineticBlockEntity neighbour
                        && current.getBlockPos().equals(neighbour.source)) {
                    neighbour.removeSource();
                    queue.add(neighbour);
                }
            }
        }
    }

    public float propagateRotationTo(KineticBlockEntity target, BlockState stateFrom, BlockState stateTo, BlockPos diff,
            boolean connectedViaAxes, boolean connectedViaCogs) {
        return 0.0F;
    }

    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        return neighbours;
    }

    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        return false;
    }

    /**
     * Create also saves the source, network and stress state here; this stub stores only the
     * speed.
     */
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.putFloat("Speed", this.speed);
    }

    /**
     * Only the speed is read back, so unlike in Create, source and network stay null after
     * loading.
     */
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        this.speed = compound.getFloat("Speed");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        write(tag, registries, false);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        read(tag, registries, false);
    }

    private List<BlockPos> neighbourLocations() {
        List<BlockPos> locations = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            locations.add(this.getBlockPos().relative(direction));
        }
        return getBlockState().getBlock() instanceof IRotate block
                ? addPropagationLocations(block, getBlockState(), locations) : locations;
    }

    private List<KineticBlockEntity> connectedNeighbours() {
        List<KineticBlockEntity> neighbours = new ArrayList<>();
        for (BlockPos pos : neighbourLocations()) {
            if (this.level.getBlockEntity(pos) instanceof KineticBlockEntity neighbour && modifier(this, neighbour) != 0.0F) {
                neighbours.add(neighbour);
            }
        }
        return neighbours;
    }

    // The speed ratio from one block to the next: a custom connection's own, else 1 where both have a shaft between them.
    private static float modifier(KineticBlockEntity from, KineticBlockEntity to) {
        BlockState stateFrom = from.getBlockState();
        BlockState stateTo = to.getBlockState();
        if (from.isCustomConnection(to, stateFrom, stateTo)) {
            return from.propagateRotationTo(to, stateFrom, stateTo, to.getBlockPos().subtract(from.getBlockPos()), false,
                    false);
        }
        // Create also spreads rotation between meshing cogwheels, with ratios that can be negative
        // or other than 1; this stub never does.
        for (Direction direction : Direction.values()) {
            if (from.getBlockPos().relative(direction).equals(to.getBlockPos())) {
                return stateFrom.getBlock() instanceof IRotate rotateFrom && stateTo.getBlock() instanceof IRotate rotateTo
                        && rotateFrom.hasShaftTowards(from.level, from.getBlockPos(), stateFrom, direction)
                        && rotateTo.hasShaftTowards(to.level, to.getBlockPos(), stateTo, direction.getOpposite()) ? 1.0F
                        : 0.0F;
            }
        }
        return 0.0F;
    }
}
