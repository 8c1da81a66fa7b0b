// Stand-in for the host: the type of one piece of data an item stack may carry.
package net.minecraft.core.component;

public record DataComponentType<T>(String id) {
}
