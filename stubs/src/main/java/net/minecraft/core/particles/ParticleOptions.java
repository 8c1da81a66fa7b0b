// Stand-in for the host: a particle type, known by its id.
package net.minecraft.core.particles;

public record ParticleOptions(String id) {
}
