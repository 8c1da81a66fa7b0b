// Stand-in for the host: the chest block; a level keeps a ChestBlockEntity where one stands.
package net.minecraft.world.level.block;

public class ChestBlock extends Block {
    public ChestBlock(Properties properties) {
        super(properties);
    }
}
