// Stand-in for Create's BlockEntityBehaviour: only a type here.
package com.simibubi.create.foundation.blockEntity.behaviour;

public abstract class BlockEntityBehaviour {
}
