// Stand-in for Create's IWrenchable: a sneak-use with the wrench removes the block and the player keeps its item.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface IWrenchable {
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (player != null && !player.isCreative()) {
            // Refunds one item of the block itself; Create instead gives the block's loot-table
            // drops.
            player.addItem(new ItemStack(state.getBlock()));
        }
        level.destroyBlock(pos, false, player, Block.UPDATE_LIMIT);
        return InteractionResult.SUCCESS;
    }
}
