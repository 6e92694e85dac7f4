/*
 * Decides where a link endpoint goes for a clicked block face. Clicking a connector uses it as it
 * is. Otherwise the clicked block must expose a shaft on that face, and the neighbouring position
 * must either already hold a connector facing back or be replaceable and inside the world border.
 * Shaft detection asks Create's IRotate first, then falls back to Simulated's extra-kinetics
 * rotation configuration found by reflection.
 */
package dev.bene256.sablekardanwelle.content;

import com.simibubi.create.content.kinetics.base.IRotate;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class CardanLinking {
	private CardanLinking() {
	}

	@Nullable
	public static LinkTarget findTarget(final Level level, final BlockPos clickedPos, final Direction clickedFace) {
		final BlockEntity blockEntity = level.getBlockEntity(clickedPos);
		if (blockEntity instanceof CardanConnectorBlockEntity) {
			final Direction facing = blockEntity.getBlockState().getValue(CardanConnectorBlock.FACING);
			return new LinkTarget(clickedPos, facing, false);
		}

		final BlockState clickedState = level.getBlockState(clickedPos);
		if (!hasShaftTowards(level, clickedPos, clickedState, clickedFace)) {
			return null;
		}

		final BlockPos placePos = clickedPos.relative(clickedFace);
		final BlockEntity existingConnector = level.getBlockEntity(placePos);
		if (existingConnector instanceof CardanConnectorBlockEntity) {
			final Direction facing = existingConnector.getBlockState().getValue(CardanConnectorBlock.FACING);
			// A neighbouring connector that faces elsewhere is not reused, and the replaceability
			// check below then decides.
			if (facing == clickedFace.getOpposite()) {
				return new LinkTarget(placePos, facing, false);
			}
		}

		if (!level.getWorldBorder().isWithinBounds(placePos) || !level.getBlockState(placePos).canBeReplaced()) {
			return null;
		}

		// A new connector faces back at the clicked block; clicking the EAST face places it one
		// block east, facing WEST.
		return new LinkTarget(placePos, clickedFace.getOpposite(), true);
	}

	private static boolean hasShaftTowards(final Level level, final BlockPos pos, final BlockState state, final Direction face) {
		final Block block = state.getBlock();
		if (block instanceof IRotate rotate && rotate.hasShaftTowards(level, pos, state, face)) {
			return true;
		}

		final IRotate extraKineticsRotation = SimulatedExtraKineticsCompat.getRotationConfiguration(block);
		return extraKineticsRotation != null && extraKineticsRotation.hasShaftTowards(level, pos, state, face);
	}

	/**
	 * When placeNewConnector is true, pos holds a replaceable block rather than a connector.
	 */
	public record LinkTarget(BlockPos pos, Direction facing, boolean placeNewConnector) {
	}

	// Optional support for Simulated's extra kinetics blocks, looked up by reflection so the mod stays optional.
	private static final class SimulatedExtraKineticsCompat {
		private static final String EXTRA_KINETICS_BLOCK_CLASS = "dev.simulated_team.simulated.util.extra_kinetics.ExtraKinetics$ExtraKineticsBlock";

		/**
		 * The declaration order matters: findRotationConfigurationMethod reads this field during
		 * static initialisation, so declaring the method field first would leave it always null.
		 */
		@Nullable
		private static final Class<?> EXTRA_KINETICS_BLOCK_TYPE = findExtraKineticsBlockType();
		@Nullable
		private static final Method GET_ROTATION_CONFIGURATION = findRotationConfigurationMethod();

		@Nullable
		private static IRotate getRotationConfiguration(final Block block) {
			if (EXTRA_KINETICS_BLOCK_TYPE == null || GET_ROTATION_CONFIGURATION == null || !EXTRA_KINETICS_BLOCK_TYPE.isInstance(block)) {
				return null;
			}

			try {
				final Object rotationConfiguration = GET_ROTATION_CONFIGURATION.invoke(block);
				return rotationConfiguration instanceof IRotate rotate ? rotate : null;
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				return null;
			}
		}

		@Nullable
		private static Class<?> findExtraKineticsBlockType() {
			try {
				return Class.forName(EXTRA_KINETICS_BLOCK_CLASS);
			} catch (ClassNotFoundException | LinkageError ignored) {
				return null;
			}
		}

		@Nullable
		private static Method findRotationConfigurationMethod() {
			if (EXTRA_KINETICS_BLOCK_TYPE == null) {
				return null;
			}

			try {
				return EXTRA_KINETICS_BLOCK_TYPE.getMethod("getExtraKineticsRotationConfiguration");
			} catch (NoSuchMethodException | SecurityException ignored) {
				return null;
			}
		}
	}
}
