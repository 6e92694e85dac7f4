/*
 * Handles a two-click linking item. The first server-side use on a valid face records an endpoint
 * for the player, placing a connector block if needed. The second use joins that endpoint to a
 * second connector through CardanConnectorBlockEntity.linkTo. Pending endpoints live in one static
 * map keyed by player UUID and shared by all calls, while the client side only passes targets to
 * CardanPreviewClient. Sneak-use, or clicking a spot with no target, cancels a pending link. Most
 * failures on the second click undo a connector this item placed and refund one item.
 */
package dev.bene256.sablekardanwelle.content;

import dev.bene256.sablekardanwelle.ModBlocks;
import dev.bene256.sablekardanwelle.ModSounds;
import dev.bene256.sablekardanwelle.SableKardanwelleMod;
import dev.bene256.sablekardanwelle.client.CardanPreviewClient;
import dev.ryanhcode.sable.companion.SableCompanion;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps no per-instance state; all pending data is in the static map.
 */
public final class CardanConnectorItem extends BlockItem {
	// First endpoint chosen by each player, waiting for the second click.
	private static final Map<UUID, PendingLink> PENDING_LINKS = new ConcurrentHashMap<>();

	public CardanConnectorItem(Block block, Item.Properties properties) {
		super(block, properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		final Level level = context.getLevel();
		final Player player = context.getPlayer();
		if (player == null) {
			return InteractionResult.PASS;
		}

		final UUID playerId = player.getUUID();
		// Sneaking cancels only when something is pending; otherwise control falls through to the
		// normal target handling below.
		if (player.isShiftKeyDown()) {
			if (level.isClientSide()) {
				if (CardanPreviewClient.cancelPending()) {
					return InteractionResult.SUCCESS;
				}
			} else {
				final PendingLink cancelledLink = PENDING_LINKS.remove(playerId);
				if (cancelledLink != null) {
					cleanupPendingEndpoint(level, player, context, cancelledLink);
					player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_cancelled"), true);
					return InteractionResult.SUCCESS;
				}
			}
		}

		// A null target means the clicked spot has neither a connector nor a shaft face with room
		// for one.
		final CardanLinking.LinkTarget target = CardanLinking.findTarget(level, context.getClickedPos(), context.getClickedFace());
		if (target == null) {
			if (level.isClientSide()) {
				if (CardanPreviewClient.cancelPending()) {
					return InteractionResult.SUCCESS;
				}
				return InteractionResult.PASS;
			}
			final PendingLink cancelledLink = PENDING_LINKS.remove(playerId);
			if (cancelledLink != null) {
				cleanupPendingEndpoint(level, player, context, cancelledLink);
				player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_failed.generic"), true);
				return InteractionResult.PASS;
			}
			return InteractionResult.PASS;
		}

		// The client returns SUCCESS for the preview alone; only the server reads or changes
		// PENDING_LINKS.
		if (level.isClientSide()) {
			CardanPreviewClient.handleItemUse(level.dimension(), target.pos(), target.facing());
			return InteractionResult.SUCCESS;
		}

		final PendingLink pendingLink = PENDING_LINKS.get(playerId);
		if (pendingLink == null) {
			// The check runs even when clicking an existing connector, so a survival player
			// holding a single item is always refused here.
			if (!player.getAbilities().instabuild && context.getItemInHand().getCount() < 2) {
				player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_failed.need_pair"), true);
				return InteractionResult.PASS;
			}

			final Endpoint firstEndpoint = resolveEndpoint(context, target, player, true);
			if (firstEndpoint == null) {
				return fail(player);
			}

			// The created flag tells later cleanup whether this item placed the block and may
			// remove it.
			PENDING_LINKS.put(playerId, new PendingLink(level.dimension(), firstEndpoint.pos(), firstEndpoint.created()));
			player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_started"), true);
			return InteractionResult.SUCCESS;
		}

		// Removing the entry first means every exit below leaves no stale pending link.
		PENDING_LINKS.remove(playerId);

		if (!pendingLink.dimension().equals(level.dimension())) {
			cleanupPendingEndpoint(level, player, context, pendingLink);
			player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_failed.dimension"), true);
			return InteractionResult.PASS;
		}
		if (pendingLink.pos().equals(target.pos())) {
			cleanupPendingEndpoint(level, player, context, pendingLink);
			player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_failed.self"), true);
			return InteractionResult.PASS;
		}

		// The first connector is already gone, so there is nothing to clean up.
		if (!(level.getBlockEntity(pendingLink.pos()) instanceof CardanConnectorBlockEntity firstConnector)) {
			player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_failed.missing"), true);
			return InteractionResult.PASS;
		}

		// The distance is measured between block centres through SableCompanion, which also
		// accounts for sub-levels. It is compared squared to skip a square root: a max span of 8
		// allows at most 64.
		final double distanceSquared = SableCompanion.INSTANCE.distanceSquaredWithSubLevels(
			level,
			Vec3.atCenterOf(pendingLink.pos()),
			Vec3.atCenterOf(target.pos())
		);
		final double maxSpan = SableKardanwelleMod.maxCardanShaftLength();
		if (distanceSquared > maxSpan * maxSpan) {
			cleanupPendingEndpoint(level, player, context, pendingLink);
			player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_failed.distance", formatDistance(maxSpan)), true);
			return InteractionResult.PASS;
		}

		// Passing false delays consuming the second item until linkTo succeeds, so failure paths
		// never have to refund it.
		final Endpoint secondEndpoint = resolveEndpoint(context, target, player, false);
		if (secondEndpoint == null) {
			cleanupPendingEndpoint(level, player, context, pendingLink);
			return fail(player);
		}

		// If the block placed just now has no connector block entity, it is removed again before
		// failing.
		if (!(level.getBlockEntity(secondEndpoint.pos()) instanceof CardanConnectorBlockEntity secondConnector)) {
			if (secondEndpoint.created()) {
				level.removeBlock(secondEndpoint.pos(), false);
			}
			cleanupPendingEndpoint(level, player, context, pendingLink);
			return fail(player);
		}

		// A false result from linkTo is reported as the busy message.
		if (!firstConnector.linkTo(secondConnector)) {
			if (secondEndpoint.created()) {
				level.removeBlock(secondEndpoint.pos(), false);
			}
			cleanupPendingEndpoint(level, player, context, pendingLink);
			player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_failed.busy"), true);
			return InteractionResult.PASS;
		}

		if (secondEndpoint.created() && !player.getAbilities().instabuild) {
			context.getItemInHand().consume(1, player);
		}

		level.playSound(null, secondEndpoint.pos(), ModSounds.CARDAN_CONNECT.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
		player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_finished"), true);
		return InteractionResult.SUCCESS;
	}

	/**
	 * Reuses an existing connector (created false) or places a new one facing target.facing().
	 * Returns null only when setBlock fails.
	 */
	@Nullable
	private Endpoint resolveEndpoint(final UseOnContext context, final CardanLinking.LinkTarget target, final Player player, final boolean consumeImmediately) {
		if (!target.placeNewConnector()) {
			return new Endpoint(target.pos(), false);
		}

		final Level level = context.getLevel();
		final BlockState connectorState = ModBlocks.CARDAN_CONNECTOR.get()
			.defaultBlockState()
			.setValue(CardanConnectorBlock.FACING, target.facing());
		// Block.UPDATE_CLIENTS is the only update flag passed here.
		if (!level.setBlock(target.pos(), connectorState, Block.UPDATE_CLIENTS)) {
			return null;
		}
		if (consumeImmediately && !player.getAbilities().instabuild) {
			context.getItemInHand().consume(1, player);
		}
		return new Endpoint(target.pos(), true);
	}

	// Removes a connector placed for an unfinished link and gives the item back.
	private void cleanupPendingEndpoint(final Level fallbackLevel, final Player player, final UseOnContext context, final PendingLink pendingLink) {
		if (!pendingLink.created()) {
			return;
		}

		// The pending block may sit in another dimension, as on the dimension-mismatch path, so
		// its level is looked up again.
		final Level cleanupLevel = resolvePendingLevel(fallbackLevel, player, pendingLink);
		if (cleanupLevel == null) {
			return;
		}
		// A connector that got linked in the meantime is left alone, and the refund happens only
		// if the removal succeeded.
		if (cleanupLevel.getBlockEntity(pendingLink.pos()) instanceof CardanConnectorBlockEntity connector && !connector.isLinked()) {
			if (cleanupLevel.removeBlock(pendingLink.pos(), false)) {
				refundPendingConnector(player, context);
			}
		}
	}

	@Nullable
	private Level resolvePendingLevel(final Level fallbackLevel, final Player player, final PendingLink pendingLink) {
		if (fallbackLevel.dimension().equals(pendingLink.dimension())) {
			return fallbackLevel;
		}
		// Only a ServerPlayer can reach other dimensions through its server; in any other case
		// null is returned and cleanup is skipped.
		if (player instanceof ServerPlayer serverPlayer) {
			final ServerLevel serverLevel = serverPlayer.server.getLevel(pendingLink.dimension());
			if (serverLevel != null) {
				return serverLevel;
			}
		}
		return null;
	}

	/**
	 * Creative players get nothing back. Otherwise the held stack grows by one if it is this item
	 * and below its max stack size. If not, a new item goes to the inventory, or is dropped when
	 * the inventory is full.
	 */
	private void refundPendingConnector(final Player player, final UseOnContext context) {
		if (player.getAbilities().instabuild) {
			return;
		}

		final ItemStack usedStack = context.getItemInHand();
		if (usedStack.getItem() == this && usedStack.getCount() < usedStack.getMaxStackSize()) {
			usedStack.grow(1);
			return;
		}

		final ItemStack refund = new ItemStack(this);
		if (!player.addItem(refund)) {
			player.drop(refund, false);
		}
	}

	/**
	 * Reports the generic failure message and returns PASS after clearing any pending entry for
	 * the player.
	 */
	private InteractionResult fail(final Player player) {
		PENDING_LINKS.remove(player.getUUID());
		player.displayClientMessage(Component.translatable("message.sable_kardanwelle.link_failed.generic"), true);
		return InteractionResult.PASS;
	}

	/**
	 * Locale.ROOT keeps '.' as the decimal separator whatever the default locale is, so 16 becomes
	 * "16.0".
	 */
	private static String formatDistance(final double distance) {
		return String.format(Locale.ROOT, "%.1f", distance);
	}

	/**
	 * created is true only when this item placed the block at pos.
	 */
	private record PendingLink(ResourceKey<Level> dimension, BlockPos pos, boolean created) {
	}

	private record Endpoint(BlockPos pos, boolean created) {
	}
}
