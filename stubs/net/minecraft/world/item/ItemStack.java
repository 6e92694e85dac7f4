// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    /**
     * An empty stack gives null here; Minecraft returns the air item.
     */
    public Item getItem() {
        return this.count <= 0 ? null : this.item;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Fixed at 64 here; Minecraft reads the item's own limit.
     */
    public int getMaxStackSize() {
        return 64;
    }

    public void grow(int amount) {
        this.count += amount;
    }

    public void consume(int amount, LivingEntity entity) {
        if (entity == null || !entity.hasInfiniteMaterials()) {
            this.count -= amount;
        }
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem() != null && this.item.isCorrectToolForDrops(this, state);
    }

    @Override
    public String toString() {
        return this.count + " " + this.item;
    }
}
