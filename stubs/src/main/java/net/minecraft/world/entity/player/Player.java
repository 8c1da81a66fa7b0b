// Stand-in for the host: a player, with a profile, an inventory, abilities and hunger.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public final InventoryMenu inventoryMenu = new InventoryMenu();

    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();

    protected Player(Level level, GameProfile gameProfile) {
        super(level, gameProfile.getId(), 20.0F);
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    /**
     * Eyes stand 1.62 above the feet.
     */
    public double getEyeY() {
        return getY() + 1.62;
    }

    /**
     * Sends the abilities to the player's client; this stand-in has no clients.
     */
    public void onUpdateAbilities() {
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);

    public abstract boolean isCreative();

    public abstract boolean isSpectator();
}
