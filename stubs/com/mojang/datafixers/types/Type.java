// Stand-in for DataFixerUpper's Type: only a type here.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
