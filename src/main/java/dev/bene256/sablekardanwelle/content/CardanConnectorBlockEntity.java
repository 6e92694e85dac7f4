/*
 * Holds one end of a cardan link. Each end stores its partner's position, a cached partner
 * reference, a sleeve-anchor flag and two tick counters. linkTo pairs two unlinked connectors,
 * resets their kinetic state and attaches both to Create's network. There, rotation propagates
 * only to the partner, with a ±1 modifier derived from the two facings. On each server tick a
 * linked end validates its partner and repairs source loops with the block it faces. The canonical
 * end, the one with the smaller position, also breaks the link once the span has stayed too long
 * for the grace period. Partner position and anchor flag are saved to NBT, while the reference is
 * resolved lazily.
 */
package dev.bene256.sablekardanwelle.content;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.bene256.sablekardanwelle.ModBlockEntities;
import dev.bene256.sablekardanwelle.ModItems;
import dev.bene256.sablekardanwelle.SableKardanwelleMod;
import dev.ryanhcode.sable.companion.SableCompanion;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class CardanConnectorBlockEntity extends KineticBlockEntity {
    /**
     * The partner position is stored as three ints; read treats the presence of PartnerX alone as
     * meaning "linked".
     */
    private static final String TAG_PARTNER_X = "PartnerX";
    private static final String TAG_PARTNER_Y = "PartnerY";
    private static final String TAG_PARTNER_Z = "PartnerZ";
    private static final String TAG_SLEEVE_ANCHOR = "SleeveAnchor";
    /**
     * Speeds below this magnitude count as stopped in repairLocalSourceLoop.
     */
    private static final float SPEED_EPSILON = 0.001F;
    /**
     * Number of consecutive server ticks a loaded but missing or mismatched partner is tolerated
     * before unlinking.
     */
    private static final int PARTNER_VALIDATION_GRACE_TICKS = 40;

    /**
     * Non-null exactly while this end is linked; the persisted source of truth for the link.
     */
    private @Nullable BlockPos partnerPos;
    /**
     * Cache only, never persisted; it is used only after isValidLinkedPartner confirms both ends
     * still point at each other.
     */
    private @Nullable CardanConnectorBlockEntity linkedPartner;
    /**
     * True on the connector that called linkTo, false on the other end.
     */
    private boolean sleeveAnchor;
    private int missingPartnerTicks;
    private int overlengthTicks;

    public CardanConnectorBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.CARDAN_CONNECTOR.get(), pos, blockState);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        // No Create behaviours.
    }

    public boolean isLinked() {
        // Depends only on the stored position, so it stays true while the partner's chunk is
        // unloaded; hasLinkedPartner needs a resolved partner.
        return this.partnerPos != null;
    }

    public @Nullable BlockPos getPartnerPos() {
        return this.partnerPos;
    }

    public boolean isSleeveAnchor() {
        return sleeveAnchor;
    }

    /**
     * Only two distinct, currently unlinked connectors may be paired; distance is not checked
     * here.
     */
    public boolean canLinkTo(CardanConnectorBlockEntity other) {
        return other != this
            && this.partnerPos == null
            && other.partnerPos == null;
    }

    public boolean hasLinkedPartner() {
        // True only when the partner is loaded and its stored position points back here.
        return this.findLinkedPartner() != null;
    }

    public boolean linkTo(CardanConnectorBlockEntity other) {
        if (!canLinkTo(other)) {
            return false;
        }

        // Both ends release neighbours sourced from them and reset their own kinetic state before
        // the link exists.
        prepareForLinking();
        other.prepareForLinking();

        // The caller becomes the sleeve anchor.
        this.sleeveAnchor = true;
        this.missingPartnerTicks = 0;
        this.overlengthTicks = 0;
        // Positions are set on both ends before attaching, because attachKinetics returns early on
        // the server while partnerPos is null.
        this.partnerPos = other.getBlockPos();
        this.linkedPartner = other;

        other.sleeveAnchor = false;
        other.missingPartnerTicks = 0;
        other.overlengthTicks = 0;
        other.partnerPos = this.getBlockPos();
        other.linkedPartner = this;

        // Marks both ends dirty so the new link is saved.
        this.setChanged();
        other.setChanged();

        // Attach explicitly once both endpoints know about each other.
        this.attachKinetics();
        other.attachKinetics();

        // Re-source attached neighbours that picked up a connector as their source.
        this.repairLocalSourceLoop(other);
        other.repairLocalSourceLoop(this);

        // Attached again so both ends join the network with any source and speed set by the
        // repair.
        this.attachKinetics();
        other.attachKinetics();

        // Syncs the link fields, written by write(), to clients.
        this.sendData();
        other.sendData();
        return true;
    }

    @Override
    public void attachKinetics() {
        // On the server an unlinked connector stays out of Create's kinetic network.
        if (this.level != null && !this.level.isClientSide() && this.partnerPos == null) {
            // Clears the pending speed-update flag while the connector stays detached.
            this.updateSpeed = false;
            return;
        }

        super.attachKinetics();
    }

    public void unlink() {
        disconnectKineticsAndClearLink();
    }

    /**
     * Clears the link on both sides and destroys the partner connector block. On the client only
     * the local link state is cleared. Returns whether the partner block was destroyed.
     */
    public boolean destroyLinkedPartner(boolean dropResources) {
        // Captured before disconnectKineticsAndClearLink() clears the field.
        BlockPos currentPartner = this.partnerPos;

        // The client cannot destroy blocks here, so it only drops its own link fields and reports
        // false.
        if (this.level == null || this.level.isClientSide()) {
            clearLinkState();
            return false;
        }

        // Resolved first, because disconnecting clears partnerPos and the cached reference.
        CardanConnectorBlockEntity partner = findLinkedPartner();
        disconnectKineticsAndClearLink();

        // An unloaded or mismatched partner is only unlinked, not destroyed. The partner's own
        // onRemove then finds its link already cleared, so the removal does not recurse back here.
        if (partner != null && currentPartner != null) {
            return this.level.destroyBlock(currentPartner, dropResources, null, Block.UPDATE_LIMIT);
        }

        return false;
    }

    @Override
    public float propagateRotationTo(
        KineticBlockEntity target,
        BlockState stateFrom,
        BlockState stateTo,
        BlockPos diff,
        boolean connectedViaAxes,
        boolean connectedViaCogs
    ) {
        // Any non-partner receives 0, so nothing is transferred through ordinary adjacency; the
        // partner gets the ±1 facing modifier.
        return isLinkedTo(target) ? getConnectionModifier(stateFrom, stateTo) : 0.0F;
    }

    @Override
    public List<BlockPos> addPropagationLocations(IRotate block, BlockState state, List<BlockPos> neighbours) {
        // The partner is added as a propagation target although it need not be adjacent; an
        // unloaded partner adds nothing.
        CardanConnectorBlockEntity partner = findLinkedPartner();
        if (partner != null) {
            neighbours.add(partner.getBlockPos());
        }

        return neighbours;
    }

    @Override
    public boolean isCustomConnection(KineticBlockEntity other, BlockState state, BlockState otherState) {
        // The partner counts as connected only while both ends point at each other.
        return isLinkedTo(other);
    }

    @Override
    public void tick() {
        if (this.level != null && !this.level.isClientSide() && this.partnerPos == null) {
            /*
             * An unlinked connector must not keep inherited speed, a source or a network.
             */
            this.updateSpeed = false;
            // Detaches only while something remains, so an idle unlinked connector does not resend
            // data every tick.
            if (getTheoreticalSpeed() != 0.0F || this.source != null || this.network != null) {
                this.detachKinetics();
                this.clearKineticInformation();
                this.sendData();
            }
        }

        super.tick();

        // The rest applies only to linked connectors in a level.
        if (this.level == null || this.partnerPos == null) {
            return;
        }

        // Returns null on the client without counting a mismatch; only the server unlinks.
        CardanConnectorBlockEntity partner = validatePartnerLink();
        // Runs in both directions every server tick, so a loop formed after linking is repaired
        // later too.
        if (partner != null && !this.level.isClientSide()) {
            this.repairLocalSourceLoop(partner);
            partner.repairLocalSourceLoop(this);
        }

        // Only the canonical end checks length, so each pair is measured once per tick.
        if (this.level.isClientSide() || !this.isCanonicalStart() || partner == null) {
            return;
        }

        validateRuntimeLength(partner);
    }

    private void validateRuntimeLength(CardanConnectorBlockEntity partner) {
        /*
         * The connection breaks only once the span has stayed beyond the configured maximum
         * for the configured number of grace ticks.
         */
        double distanceSquared = SableCompanion.INSTANCE.distanceSquaredWithSubLevels(
            this.level,
            Vec3.atCenterOf(this.getBlockPos()),
            Vec3.atCenterOf(this.partnerPos)
        );
        double maxSpan = SableKardanwelleMod.maxCardanShaftLength();

        if (distanceSquared <= maxSpan * maxSpan) {
            // Any tick within range resets both counters, so the grace ticks must be consecutive.
            this.overlengthTicks = 0;
            partner.overlengthTicks = 0;
            return;
        }

        this.overlengthTicks++;
        // Mirrored onto the partner so both ends hold the same count.
        partner.overlengthTicks = this.overlengthTicks;
        // Breaks on the tick the counter reaches the grace value, e.g. the 20th consecutive
        // overlength tick for a grace of 20.
        if (this.overlengthTicks < SableKardanwelleMod.overlengthGraceTicks()) {
            return;
        }

        destroyOverlengthConnection(partner);
    }

    private void destroyOverlengthConnection(CardanConnectorBlockEntity partner) {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        // Positions are copied before unlinking so both blocks can still be removed afterwards.
        BlockPos ownPos = this.getBlockPos().immutable();
        BlockPos partnerPos = partner.getBlockPos().immutable();
        // Unlinking first means each block's onRemove finds no partner, so neither removal
        // destroys the other end again.
        disconnectKineticsAndClearLink();

        /*
         * Remove both connector blocks without drops, then drop one item per connector.
         */
        this.level.removeBlock(ownPos, false);
        this.level.removeBlock(partnerPos, false);
        Block.popResource(this.level, ownPos, new ItemStack(ModItems.CARDAN_CONNECTOR.get()));
        Block.popResource(this.level, partnerPos, new ItemStack(ModItems.CARDAN_CONNECTOR.get()));
    }

    private @Nullable CardanConnectorBlockEntity validatePartnerLink() {
        // An unloaded partner is neither counted nor unlinked, so the link survives while its
        // chunk is unloaded.
        if (this.level == null || this.partnerPos == null || !this.level.isLoaded(this.partnerPos)) {
            return null;
        }

        BlockEntity partnerBlockEntity = this.level.getBlockEntity(this.partnerPos);
        // The partner must store this position too; a connector at that spot linked elsewhere
        // counts as a mismatch.
        if (partnerBlockEntity instanceof CardanConnectorBlockEntity partner
            && this.getBlockPos().equals(partner.partnerPos)) {
            this.missingPartnerTicks = 0;
            return partner;
        }

        if (this.level.isClientSide()) {
            return null;
        }

        /*
         * A missing or mismatched partner is tolerated for a grace period before the link is
         * dropped; removing the partner block still ends the link at once through
         * CardanConnectorBlock.onRemove().
         */
        this.missingPartnerTicks++;
        // Unlinks on the 40th consecutive failed check; a successful check resets the count.
        if (this.missingPartnerTicks >= PARTNER_VALIDATION_GRACE_TICKS) {
            unlink();
        }
        return null;
    }

    /**
     * Only the canonical endpoint of a linked pair renders the connection, so it is drawn once.
     */
    public boolean shouldRenderConnection() {
        return this.partnerPos != null && isCanonicalStart();
    }

    @Override
    public void remove() {
        // Unlinking on removal detaches both ends so no network keeps a reference to this end.
        if (this.partnerPos != null) {
            unlink();
        }

        super.remove();
    }

    @Override
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        // Link fields are written only while linked; their absence is how read() recognises an
        // unlinked end.
        if (this.partnerPos != null) {
            compound.putInt(TAG_PARTNER_X, this.partnerPos.getX());
            compound.putInt(TAG_PARTNER_Y, this.partnerPos.getY());
            compound.putInt(TAG_PARTNER_Z, this.partnerPos.getZ());
            compound.putBoolean(TAG_SLEEVE_ANCHOR, this.sleeveAnchor);
        }

        super.write(compound, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        // Only PartnerX is checked; the Y and Z keys are assumed to be written alongside it.
        if (compound.contains(TAG_PARTNER_X)) {
            this.partnerPos = new BlockPos(
                compound.getInt(TAG_PARTNER_X),
                compound.getInt(TAG_PARTNER_Y),
                compound.getInt(TAG_PARTNER_Z)
            );
        } else {
            this.partnerPos = null;
        }

        /*
         * The partner block entity is not looked up here; it is resolved lazily in findLinkedPartner().
         */
        this.linkedPartner = null;
        // getBoolean yields false for a missing key, so an unlinked end reads as non-anchor.
        this.sleeveAnchor = compound.getBoolean(TAG_SLEEVE_ANCHOR);
        // Counters are not persisted and restart at zero after every load or sync.
        this.missingPartnerTicks = 0;
        this.overlengthTicks = 0;

        super.read(compound, registries, clientPacket);
    }

    private void disconnectKineticsAndClearLink() {
        // The server owns the link; on the client this is a no-op.
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        // Resolved before clearing, since findLinkedPartner needs partnerPos.
        CardanConnectorBlockEntity partner = findLinkedPartner();

        if (partner != null) {
            // The partner is cleared and detached before this end, and each end is marked dirty
            // and synced separately.
            partner.clearLinkState();
            partner.detachKinetics();
            partner.clearKineticInformation();
            partner.setChanged();
            partner.sendData();
        }

        clearLinkState();
        detachKinetics();
        clearKineticInformation();
        setChanged();
        sendData();
    }

    private void prepareForLinking() {
        // Kinetic state is managed only on the server.
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        /*
         * Release neighbours that currently use this connector as their rotation source, then
         * reset this connector's own kinetic state.
         */
        clearNeighboursSourcedFromSelf();

        detachKinetics();
        clearKineticInformation();
        // Also drops any pending speed-update request, so the connector waits for linkTo to attach
        // it.
        updateSpeed = false;
        setChanged();
        sendData();
    }

    /*
     * Every loaded adjacent kinetic block whose source is this connector drops that source and
     * re-attaches to the kinetic network.
     */
    private void clearNeighboursSourcedFromSelf() {
        if (this.level == null) {
            return;
        }

        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = this.getBlockPos().relative(direction);
            // Only loaded neighbour positions are inspected.
            if (!this.level.isLoaded(neighbourPos)) {
                continue;
            }

            BlockEntity blockEntity = this.level.getBlockEntity(neighbourPos);
            // Only neighbours whose source is exactly this position are released; others keep
            // their source.
            if (blockEntity instanceof KineticBlockEntity neighbour
                && this.getBlockPos().equals(neighbour.source)) {
                // Remove the old source explicitly before re-attaching.
                neighbour.removeSource();
                neighbour.detachKinetics();
                neighbour.attachKinetics();
                neighbour.sendData();
            }
        }
    }

    /*
     * When the block this connector faces is sourced from this connector, and this connector is
     * either sourced from that block (a local loop) or has no source and no speed, the connector is
     * re-sourced from its partner and the attached block is re-attached.
     */
    private void repairLocalSourceLoop(CardanConnectorBlockEntity partner) {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        // The attached block is the one on the facing side; the repair applies only when it takes
        // its rotation from this connector.
        KineticBlockEntity attached = getAttachedKineticNeighbour();
        if (attached == null || !this.getBlockPos().equals(attached.source)) {
            return;
        }

        // A local loop means this connector and the attached block each list the other as source,
        // so neither reaches the real driver.
        boolean localLoop = attached.getBlockPos().equals(this.source);
        boolean zeroSpeedSource = Math.abs(getTheoreticalSpeed()) < SPEED_EPSILON && this.source == null;
        if (!localLoop && !zeroSpeedSource) {
            return;
        }

        float partnerSpeed = partner.getTheoreticalSpeed();
        // A stopped partner has nothing to pass on, so the loop is left as it is.
        if (Math.abs(partnerSpeed) < SPEED_EPSILON) {
            return;
        }

        // Example: partner speed 64 with both ends facing UP gives modifier -1, so this end runs
        // at -64.
        float repairedSpeed = partnerSpeed * getConnectionModifier(partner.getBlockState(), this.getBlockState());
        float previousSpeed = this.getSpeed();
        this.setSource(partner.getBlockPos());
        this.setSpeed(repairedSpeed);
        this.onSpeedChanged(previousSpeed);
        this.sendData();

        // Remove the attached block's old source explicitly before re-attaching it.
        attached.removeSource();
        attached.detachKinetics();
        attached.attachKinetics();
        attached.sendData();
    }

    private void clearLinkState() {
        // Clears only link fields; kinetic detachment is left to the callers.
        this.partnerPos = null;
        this.linkedPartner = null;
        this.sleeveAnchor = false;
        this.missingPartnerTicks = 0;
        this.overlengthTicks = 0;
    }

    private @Nullable CardanConnectorBlockEntity findLinkedPartner() {
        // With no level or no partner position, the stale cache is dropped.
        if (this.level == null || this.partnerPos == null) {
            linkedPartner = null;
            return null;
        }

        // The cached reference is reused only while both ends still point at each other in the
        // same level.
        if (isValidLinkedPartner(this.linkedPartner)) {
            return this.linkedPartner;
        }

        this.linkedPartner = null;

        // Only look up a partner whose position is already loaded.
        if (!this.level.isLoaded(this.partnerPos)) {
            return null;
        }

        BlockEntity partnerBlockEntity = this.level.getBlockEntity(this.partnerPos);

        // A connector found at that position is accepted only if it points back, and then both
        // caches are filled.
        if (partnerBlockEntity instanceof CardanConnectorBlockEntity partner
            && this.getBlockPos().equals(partner.partnerPos)) {
            this.linkedPartner = partner;
            partner.linkedPartner = this;
            return partner;
        }

        return null;
    }

    /**
     * On success both caches are refreshed, so later lookups skip the block entity query.
     */
    private boolean isLinkedTo(KineticBlockEntity target) {
        if (!(target instanceof CardanConnectorBlockEntity partner)) {
            return false;
        }

        if (!isValidLinkedPartner(partner)) {
            return false;
        }

        this.linkedPartner = partner;
        partner.linkedPartner = this;
        return true;
    }

    private boolean isValidLinkedPartner(@Nullable CardanConnectorBlockEntity partner) {
        return partner != null
            && partner != this
            && this.level != null
            && partner.getLevel() == this.level
            && this.partnerPos != null
            && partner.getBlockPos().equals(this.partnerPos)
            && this.getBlockPos().equals(partner.partnerPos);
    }

    private boolean isCanonicalStart() {
        // Orders positions by X, then Y, then Z. Since the two ends sit at different positions,
        // exactly one end is canonical. Example: (0,5,0) and (0,3,9) tie on X, and 3 < 5 on Y
        // makes (0,3,9) the start.
        return this.partnerPos != null && compare(this.getBlockPos(), this.partnerPos) <= 0;
    }

    private static int compare(BlockPos first, BlockPos second) {
        if (first.getX() != second.getX()) {
            return Integer.compare(first.getX(), second.getX());
        }

        if (first.getY() != second.getY()) {
            return Integer.compare(first.getY(), second.getY());
        }

        return Integer.compare(first.getZ(), second.getZ());
    }

    /**
     * Returns -(fromSign × toSign). Facings UP (+1) and DOWN (-1) give 1, keeping the speed; UP
     * and UP give -1, reversing it.
     */
    private static float getConnectionModifier(BlockState fromState, BlockState toState) {
        Direction fromFacing = fromState.getValue(CardanConnectorBlock.FACING);
        Direction toFacing = toState.getValue(CardanConnectorBlock.FACING);

        int fromSign = fromFacing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : -1;
        int toSign = toFacing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : -1;
        return -fromSign * toSign;
    }

    private @Nullable KineticBlockEntity getAttachedKineticNeighbour() {
        if (this.level == null) {
            return null;
        }

        Direction facing = this.getBlockState().getValue(CardanConnectorBlock.FACING);
        // Looks one block along the facing; a non-kinetic or empty neighbour yields null.
        BlockEntity attachedBlockEntity = this.level.getBlockEntity(this.getBlockPos().relative(facing));
        return attachedBlockEntity instanceof KineticBlockEntity kinetic ? kinetic : null;
    }
}
