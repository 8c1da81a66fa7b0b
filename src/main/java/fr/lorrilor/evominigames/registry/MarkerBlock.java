/*
 * Defines the marker block used for every minigame position: each instance carries a game name and
 * a role string. Right-clicking one shows the player its game, role and coordinates.
 */
package fr.lorrilor.evominigames.registry;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public class MarkerBlock extends Block {
    private final String game;
    private final String role;

    /**
     * The game and role are fixed per registered block. Hardness 1.0 with blast resistance 6.0
     * makes markers quick to break but sturdy against explosions. noOcclusion lets the faces of
     * neighbouring blocks render.
     */
    public MarkerBlock(String game, String role, MapColor color) {
        super(BlockBehaviour.Properties.of()
                .mapColor(color)
                .strength(1.0F, 6.0F)
                .noOcclusion());
        this.game = game;
        this.role = role;
    }

    public String getGame() {
        return game;
    }

    public String getRole() {
        return role;
    }

    /**
     * Runs only for clicks that the wall event handler does not cancel. The coordinate message
     * goes only to server players, but SUCCESS is returned on both sides so the click counts as
     * handled.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendSystemMessage(Component.literal("[EvoMiniGames] " + game + " / " + role + " : " + pos.toShortString()));
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Every marker's tooltip gets the same translated line, added before any hover text from the
     * parent class.
     */
    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.evominigames.marker"));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
