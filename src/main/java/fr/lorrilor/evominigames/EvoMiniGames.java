/*
 * Registers the mod's content and gameplay hooks when the mod is constructed. Item, block,
 * block-item and creative-tab registers go on the mod event bus. The command registrar and the
 * static event handlers of every mini-game manager go on the NeoForge game bus. Each manager
 * subscribes only to the events it uses. Build Battle is the only one that also hooks server tick
 * and server start.
 */
package fr.lorrilor.evominigames;

import fr.lorrilor.evominigames.command.EMGCommands;
import fr.lorrilor.evominigames.game.ArcheryGameManager;
import fr.lorrilor.evominigames.game.BlackHoleGameManager;
import fr.lorrilor.evominigames.game.BuildBattleGameManager;
import fr.lorrilor.evominigames.game.Connect4GameManager;
import fr.lorrilor.evominigames.game.ExtremeJumpGameManager;
import fr.lorrilor.evominigames.game.SkyWarsGameManager;
import fr.lorrilor.evominigames.game.ThimbleGameManager;
import fr.lorrilor.evominigames.game.WallGameManager;
import fr.lorrilor.evominigames.registry.EMGBlocks;
import fr.lorrilor.evominigames.registry.EMGCreativeTabs;
import fr.lorrilor.evominigames.registry.EMGItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

@Mod("evominigames")
public class EvoMiniGames {

    public static final String MODID = "evominigames";

    public EvoMiniGames(IEventBus modEventBus) {
        // Deferred registers must be attached to the mod bus during construction so their entries
        // are created when the registry events fire; attaching later misses those events.
        EMGItems.ITEMS.register(modEventBus);
        EMGBlocks.BLOCKS.register(modEventBus);
        // EMGBlocks owns a second register named ITEMS, separate from EMGItems.ITEMS, so both must
        // be attached.
        EMGBlocks.ITEMS.register(modEventBus);
        EMGCreativeTabs.TABS.register(modEventBus);

        // RegisterCommandsEvent is a game-bus event, so it is added to NeoForge.EVENT_BUS rather
        // than the mod bus.
        NeoForge.EVENT_BUS.addListener(EMGCommands::register);

        // Wall / Extreme Jump
        NeoForge.EVENT_BUS.addListener(WallGameManager::onRightClickBlock);
        // addListener with a method reference infers the event type from the handler's parameter,
        // so each handler receives only its own event class.
        NeoForge.EVENT_BUS.addListener(WallGameManager::onPlayerTick);

        NeoForge.EVENT_BUS.addListener(ExtremeJumpGameManager::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(ExtremeJumpGameManager::onPlayerTick);

        // Thimble / Black Hole
        NeoForge.EVENT_BUS.addListener(ThimbleGameManager::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(ThimbleGameManager::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(ThimbleGameManager::onPlayerLoggedOut);

        NeoForge.EVENT_BUS.addListener(BlackHoleGameManager::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(BlackHoleGameManager::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(BlackHoleGameManager::onPlayerLoggedOut);

        // Archery
        NeoForge.EVENT_BUS.addListener(ArcheryGameManager::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(ArcheryGameManager::onProjectileImpact);

        // SkyWars
        NeoForge.EVENT_BUS.addListener(SkyWarsGameManager::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(SkyWarsGameManager::onRightClickItem);
        NeoForge.EVENT_BUS.addListener(SkyWarsGameManager::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(SkyWarsGameManager::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(SkyWarsGameManager::onBlockPlaced);
        NeoForge.EVENT_BUS.addListener(SkyWarsGameManager::onBlockBroken);
        NeoForge.EVENT_BUS.addListener(SkyWarsGameManager::onPlayerLoggedOut);

        // Connect 4
        NeoForge.EVENT_BUS.addListener(Connect4GameManager::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(Connect4GameManager::onPlayerLoggedOut);

        // Build Battle
        NeoForge.EVENT_BUS.addListener(BuildBattleGameManager::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(BuildBattleGameManager::onRightClickItem);
        // Server-wide hooks: tick and started events are not tied to a player, unlike the other
        // Build Battle handlers.
        NeoForge.EVENT_BUS.addListener(BuildBattleGameManager::onServerTick);
        NeoForge.EVENT_BUS.addListener(BuildBattleGameManager::onServerStarted);
        NeoForge.EVENT_BUS.addListener(BuildBattleGameManager::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(BuildBattleGameManager::onBlockPlaced);
        NeoForge.EVENT_BUS.addListener(BuildBattleGameManager::onBlockBroken);
        NeoForge.EVENT_BUS.addListener(BuildBattleGameManager::onPlayerLoggedOut);
    }
}
