// Stand-in for the game's Player (not the game): profile, game mode and abilities, inventory with its menu, food, and
// the player's own damage rules; moved by its client, so the server does not simulate its travel.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * Only attack damage, movement speed and attack speed are added on top of the living attributes
 * here, while the game's player also gets luck and its block and entity interaction ranges, among
 * others.
 */
public abstract class Player extends LivingEntity {
    public final InventoryMenu inventoryMenu;
    /** The open menu; the inventory menu when no other is open. */
    public AbstractContainerMenu containerMenu;
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private GameType gameMode = GameType.SURVIVAL;

    public Player(Level level, GameProfile profile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = profile;
        setUUID(profile.id());
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public Inventory getInventory() { return inventory; }

    public GameType gameMode() { return gameMode; }

    /** Switches the game mode and the abilities it grants. */
    public void setGameMode(GameType mode) {
        gameMode = mode;
        mode.updatePlayerAbilities(abilities);
        onUpdateAbilities();
    }

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public boolean mayBuild() { return abilities.mayBuild; }
    /** Tells the client the abilities changed; the server player sends them, here nothing is connected. */
    public void onUpdateAbilities() {}
    /**
     * Allies can never hurt each other here, while the game lets team mates harm each other when
     * their team allows friendly fire.
     */
    public boolean canHarmPlayer(Player other) { return !isAlliedTo(other); }
    @Override public boolean isEffectiveAi() { return false; }
    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }
    @Override public boolean isPushable() { return !abilities.flying && super.isPushable(); }

    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable && level() instanceof ServerLevel) foodData.addExhaustion(amount);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // The amount goes through unchanged here, while the game first scales damage that scales
        // with difficulty: none on peaceful, less on easy, half again on hard.
        return amount > 0.0F && super.hurtServer(level, source, amount);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel level) foodData.tick(level, this);
    }

    /** A dead player stays in the level until it respawns. */
    @Override
    protected void tickDeath() { deathTime++; }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) { return inventory.getItem(inventory.slotOf(slot)); }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { inventory.setItem(inventory.slotOf(slot), stack); }

    /** Back to the inventory menu (the server player also forgets the menu it had open). */
    public void closeContainer() { containerMenu = inventoryMenu; }
}
