// Stand-in for the host: Minecraft's holder of a registered value.
package net.minecraft.core;

public record Holder<T>(T value) {
}
