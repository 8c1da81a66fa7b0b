// Stand-in for the host: how an interaction ended.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS
}
