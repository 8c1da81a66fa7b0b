// Stand-in for the host: the fluid that stands in a block, or the empty fluid.
package net.minecraft.world.level.material;

public record FluidState(Fluid fluid) {
    public boolean is(Fluid other) {
        return fluid == other;
    }
}
