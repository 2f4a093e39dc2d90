/*
 * Turns leather armor dropped onto a smithing table into upgraded variants, and then keeps a
 * durability count of its own on the upgraded pieces. A drop schedules a delayed check. That check
 * counts nearby iron ingots, diamonds or white wool and calls upgradeArmor or makeWarmLeather.
 * Each of these rewrites the armor's meta and then uses removeNearbyMaterials to consume the
 * ingredients. Reinforced pieces are made unbreakable and store their current and maximum
 * durability in persistent data, under keys created in onEnable. The damage and experience
 * handlers read and write those values and refresh the lore through updateItemLore.
 */
package org.galvelix.reinforcedleather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Serves as both the plugin entry point and its only event listener; onEnable registers it with
 * itself as the listener.
 */
public class ReinforcedLeather extends JavaPlugin implements Listener {
    private static final String TAG = "reinforced_leather";
    /**
     * Custom model data bases; upgradeArmor and makeWarmLeather add the per-piece offset 0 to 3
     * from getModelOffset.
     */
    private static final int IRON_CUSTOM_MODEL_START = 20000;
    private static final int DIAMOND_CUSTOM_MODEL_START = 20100;
    private static final int WARM_CUSTOM_MODEL_START = 20200;
    private NamespacedKey durabilityKey;
    /**
     * When this key is present, the damage and mending handlers treat the item as reinforced;
     * makeWarmLeather removes it.
     */
    private NamespacedKey maxDurabilityKey;
    private NamespacedKey typeKey;
    /**
     * Marks warm pieces; the shown code writes it but never reads it.
     */
    private NamespacedKey warmKey;
    /**
     * Shared source for the unbreaking roll in onPlayerDamage.
     */
    private final Random random = new Random();

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, this);
        this.durabilityKey = new NamespacedKey(this, "current_durability");
        this.maxDurabilityKey = new NamespacedKey(this, "max_durability");
        this.typeKey = new NamespacedKey(this, "reinforce_type");
        this.warmKey = new NamespacedKey(this, "warm_key");
    }

    @Override
    public void onDisable() {
    }

    @EventHandler
    public void onItemDrop(PlayerDropItemEvent event) {
        // Kept final so the delayed task can still refer to the same entity after the event
        // returns.
        final Item droppedItem = event.getItemDrop();
        ItemStack stack = droppedItem.getItemStack();
        if (isLeatherArmor(stack)) {
            // Check the crafting setup once the dropped item has settled
            new BukkitRunnable() {
                @Override
                public void run() {
                    // If the item was picked up, merged or destroyed during the delay, no upgrade
                    // happens.
                    if (droppedItem.isDead()) {
                        return;
                    }

                    Location location = droppedItem.getLocation();
                    // Only the block directly below the item's current position counts.
                    boolean hasSmithingTable = location.clone().subtract(0, 1, 0).getBlock().getType() == Material.SMITHING_TABLE;

                    if (!hasSmithingTable) {
                        return;
                    }

                    // Box reaching one block each way around the armor; the armor itself is
                    // included but is filtered out by the material checks below.
                    List<Item> nearbyItems = location.getWorld().getNearbyEntities(location, 1, 1, 1).stream()
                            .filter(entity -> entity instanceof Item)
                            .map(entity -> (Item) entity)
                            .toList();

                    // Adds the amounts of all matching stacks, so a stack of 2 and a stack of 3
                    // together satisfy the requirement of 4.
                    int ironCount = nearbyItems.stream()
                            .filter(item -> item.getItemStack().getType() == Material.IRON_INGOT)
                            .mapToInt(item -> item.getItemStack().getAmount())
                            .sum();

                    int diamondCount = nearbyItems.stream()
                            .filter(item -> item.getItemStack().getType() == Material.DIAMOND)
                            .mapToInt(item -> item.getItemStack().getAmount())
                            .sum();

                    // Checks run in a fixed priority: iron first, then diamond, and wool only when
                    // neither qualifies. For example, 4 iron and 4 diamonds together produce an
                    // iron upgrade and leave the diamonds untouched.
                    if (ironCount >= 4) {
                        upgradeArmor(droppedItem, "Залізно посилена", Material.IRON_INGOT, 4, ironAttributes(), IRON_CUSTOM_MODEL_START, NamedTextColor.GRAY);
                        return;
                    }

                    if (diamondCount >= 4) {
                        upgradeArmor(droppedItem, "Алмазно посилена", Material.DIAMOND, 4, diamondAttributes(), DIAMOND_CUSTOM_MODEL_START, NamedTextColor.AQUA);
                        return;
                    }

                    int woolCount = nearbyItems.stream()
                            .filter(item -> item.getItemStack().getType() == Material.WHITE_WOOL)
                            .mapToInt(item -> item.getItemStack().getAmount())
                            .sum();

                    if (woolCount >= 3) {
                        makeWarmLeather(droppedItem, Material.WHITE_WOOL, 3);
                    }
                }
            }.runTaskLater(this, 20L);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlayerDamage(EntityDamageEvent event) {
        // Only players wear the tracked armor, so damage to every other entity is ignored.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        EquipmentSlot[] armorSlots = new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

        for (EquipmentSlot slot : armorSlots) {
            ItemStack item = player.getInventory().getItem(slot);
            // Empty slots and items without meta cannot carry the durability keys.
            if (item != null && item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                // Only pieces that store a maximum durability are tracked; vanilla and warm
                // leather keep normal wear.
                if (meta.getPersistentDataContainer().has(maxDurabilityKey, PersistentDataType.INTEGER)) {
                    int maxDurability = meta.getPersistentDataContainer().get(maxDurabilityKey, PersistentDataType.INTEGER);
                    // A piece that has a maximum but no current value starts from full.
                    int currentDurability = meta.getPersistentDataContainer().getOrDefault(durabilityKey, PersistentDataType.INTEGER, maxDurability);

                    int unbreakingLevel = item.getEnchantmentLevel(Enchantment.DURABILITY);
                    boolean shouldTakeDamage = true;

                    // Unbreaking: damage is taken with a chance of 1 / (level + 1)
                    if (unbreakingLevel > 0) {
                        int chance = random.nextInt(unbreakingLevel + 1);
                        if (chance != 0) {
                            shouldTakeDamage = false;
                        }
                    }

                    if (shouldTakeDamage) {
                        // Loses exactly one point per damage event, whatever the damage amount or
                        // cause.
                        currentDurability--;
                    }

                    // With current at 1 and the roll landing on damage, the value becomes 0 and
                    // the slot is emptied. If unbreaking spares the piece, it stays at 1.
                    if (currentDurability <= 0) {
                        player.getInventory().setItem(slot, null);
                        player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
                    } else {
                        // The meta must be stored on the item before updateItemLore, because that
                        // method reads the meta back from the item.
                        meta.getPersistentDataContainer().set(durabilityKey, PersistentDataType.INTEGER, currentDurability);
                        item.setItemMeta(meta);
                        updateItemLore(item, currentDurability, maxDurability);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onPlayerExpChange(PlayerExpChangeEvent event) {
        // Zero or negative experience gains repair nothing.
        if (event.getAmount() <= 0) {
            return;
        }
        Player player = event.getPlayer();
        EquipmentSlot[] armorSlots = new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

        for (EquipmentSlot slot : armorSlots) {
            ItemStack item = player.getInventory().getItem(slot);
            if (item != null && item.hasItemMeta()) {
                ItemMeta meta = item.getItemMeta();
                // Requires both a tracked piece and the mending enchantment; other pieces leave
                // the experience untouched.
                if (meta.getPersistentDataContainer().has(maxDurabilityKey, PersistentDataType.INTEGER) && item.getEnchantmentLevel(Enchantment.MENDING) > 0) {
                    int maxDurability = meta.getPersistentDataContainer().get(maxDurabilityKey, PersistentDataType.INTEGER);
                    int currentDurability = meta.getPersistentDataContainer().getOrDefault(durabilityKey, PersistentDataType.INTEGER, maxDurability);
                    // Mending: each experience point repairs 2 durability
                    while (event.getAmount() > 0 && currentDurability < maxDurability) {
                        currentDurability = Math.min(currentDurability + 2, maxDurability);
                        event.setAmount(event.getAmount() - 1);
                    }
                    // Written back even when the piece was already full and the loop did not run.
                    meta.getPersistentDataContainer().set(durabilityKey, PersistentDataType.INTEGER, currentDurability);
                    item.setItemMeta(meta);
                    updateItemLore(item, currentDurability, maxDurability);
                    // Once all experience is spent, later slots get nothing. Any leftover carries
                    // on to the next armor slot and finally to the player.
                    if (event.getAmount() <= 0) {
                        return;
                    }
                }
            }
        }
    }

    private boolean isLeatherArmor(ItemStack stack) {
        // Null-tolerant check that accepts only the four leather armor pieces.
        return stack != null && (stack.getType() == Material.LEATHER_HELMET ||
                stack.getType() == Material.LEATHER_CHESTPLATE ||
                stack.getType() == Material.LEATHER_LEGGINGS ||
                stack.getType() == Material.LEATHER_BOOTS);
    }

    /**
     * Converts the dropped leather piece in place using the stats chosen for its type from
     * attributesMap. The requiredAmount of material is consumed only after the item has been
     * rewritten.
     */
    private void upgradeArmor(Item droppedItem, String typeName, Material material, int requiredAmount, HashMap<Material, ArmorAttributes> attributesMap, int modelStart, NamedTextColor color) {
        ItemStack armor = droppedItem.getItemStack();
        ItemMeta meta = armor.getItemMeta();
        if (meta == null) return;

        // Unbreakable stops vanilla wear, so durability is tracked only through the persistent
        // data keys.
        meta.setUnbreakable(true);

        ArmorAttributes attributes = attributesMap.get(armor.getType());
        // Returns before touching the item when its type has no entry, although the meta object
        // already changed has not been applied yet.
        if (attributes == null) return;

        String armorFullName = getArmorUkrainianFullName(armor.getType());
        meta.displayName(Component.text(armorFullName).decoration(TextDecoration.ITALIC, false).color(NamedTextColor.YELLOW));
        // Builds the localized name from the tag, the type name and the full item name, each
        // lowercased with spaces replaced by underscores.
        meta.setLocalizedName(TAG + "." + typeName.replace(" ", "_").toLowerCase() + "_" + armorFullName.replace(" ", "_").toLowerCase());
        // For example, a diamond chestplate gets 20100 + 1 = 20101.
        meta.setCustomModelData(modelStart + getModelOffset(armor.getType()));

        // Clears every existing modifier so that the single armor modifier added below is the only
        // one left.
        if (meta.hasAttributeModifiers()) {
            for (Attribute attr : meta.getAttributeModifiers().keySet()) {
                for (AttributeModifier am : meta.getAttributeModifiers(attr)) {
                    meta.removeAttributeModifier(attr, am);
                }
            }
        }

        AttributeModifier armorModifier = new AttributeModifier(UUID.randomUUID(), "generic_armor", attributes.getArmorPoints(), AttributeModifier.Operation.ADD_NUMBER, getEquipmentSlot(armor.getType()));
        meta.addAttributeModifier(Attribute.GENERIC_ARMOR, armorModifier);

        // Both current and maximum start at the table value, so a new piece is at full strength.
        meta.getPersistentDataContainer().set(maxDurabilityKey, PersistentDataType.INTEGER, attributes.getMaxDurability());
        meta.getPersistentDataContainer().set(durabilityKey, PersistentDataType.INTEGER, attributes.getMaxDurability());
        // Any type name other than the iron one is stored as diamond.
        String typeValue = typeName.equals("Залізно посилена") ? "iron" : "diamond";
        meta.getPersistentDataContainer().set(typeKey, PersistentDataType.STRING, typeValue);

        String slot = getEquipmentSlotName(armor.getType());
        meta.getPersistentDataContainer().set(new NamespacedKey(this, "equippable_slot"), PersistentDataType.STRING, slot);
        meta.getPersistentDataContainer().set(new NamespacedKey(this, "equippable_model"), PersistentDataType.STRING, "reinforced_leather");

        // Applied before the lore call because updateItemLore re-reads the meta from the stack.
        armor.setItemMeta(meta);
        // Uses the five-argument overload, which replaces the whole lore with the type line and
        // the durability line.
        updateItemLore(armor, attributes.getMaxDurability(), attributes.getMaxDurability(), typeName, color);

        Location loc = droppedItem.getLocation();
        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        loc.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, loc, 50);

        // Consumes ingredients found around the armor's position, in the same box that was used
        // for counting.
        removeNearbyMaterials(loc, material, requiredAmount);
    }

    /**
     * Returns the slot name stored in persistent data, with "unknown" for any non-leather type.
     */
    private String getEquipmentSlotName(Material type) {
        switch (type) {
            case LEATHER_HELMET:
                return "head";
            case LEATHER_CHESTPLATE:
                return "chest";
            case LEATHER_LEGGINGS:
                return "legs";
            case LEATHER_BOOTS:
                return "feet";
            default:
                return "unknown";
        }
    }

    /**
     * Undoes any reinforcement and turns the piece into warm leather. Because the tracking keys
     * are removed, the piece drops out of the custom durability handling.
     */
    private void makeWarmLeather(Item droppedItem, Material woolMaterial, int requiredAmount) {
        ItemStack armor = droppedItem.getItemStack();
        ItemMeta meta = armor.getItemMeta();
        if (meta == null) return;

        // Without these keys, onPlayerDamage and onPlayerExpChange ignore the piece.
        meta.getPersistentDataContainer().remove(maxDurabilityKey);
        meta.getPersistentDataContainer().remove(durabilityKey);
        meta.getPersistentDataContainer().remove(typeKey);

        if (meta.hasAttributeModifiers()) {
            for (Attribute attr : meta.getAttributeModifiers().keySet()) {
                for (AttributeModifier am : meta.getAttributeModifiers(attr)) {
                    meta.removeAttributeModifier(attr, am);
                }
            }
        }

        // Vanilla durability applies again once the piece is no longer unbreakable.
        meta.setUnbreakable(false);

        meta.getPersistentDataContainer().set(warmKey, PersistentDataType.STRING, "tag.warm");
        Component warmLine = Component.text("Утеплена").color(NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false);
        // Replaces the whole lore, which drops any old type or durability line.
        meta.lore(List.of(warmLine));

        meta.displayName(Component.text(getWarmArmorName(armor.getType())).color(NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));

        meta.setCustomModelData(WARM_CUSTOM_MODEL_START + getModelOffset(armor.getType()));

        EquipmentSlot slot = getEquipmentSlot(armor.getType());
        int vanillaArmorPoints = getVanillaArmorPoints(armor.getType());
        // For a non-leather type the slot is null and the points are 0, so no armor modifier is
        // added.
        if (slot != null && vanillaArmorPoints > 0) {
            // Puts the plain leather armor value back as an explicit modifier, since every
            // modifier was just cleared.
            AttributeModifier armorModifier = new AttributeModifier(UUID.randomUUID(), "generic_armor", vanillaArmorPoints, AttributeModifier.Operation.ADD_NUMBER, slot);
            meta.addAttributeModifier(Attribute.GENERIC_ARMOR, armorModifier);
        }

        armor.setItemMeta(meta);

        Location loc = droppedItem.getLocation();
        loc.getWorld().playSound(loc, Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        loc.getWorld().spawnParticle(Particle.ENCHANTMENT_TABLE, loc, 50);

        removeNearbyMaterials(loc, woolMaterial, requiredAmount);
    }

    /**
     * Armor points per leather piece; any other type gets 0.
     */
    private int getVanillaArmorPoints(Material type) {
        switch (type) {
            case LEATHER_HELMET: return 1;
            case LEATHER_CHESTPLATE: return 3;
            case LEATHER_LEGGINGS: return 2;
            case LEATHER_BOOTS: return 1;
            default: return 0;
        }
    }

    private String getWarmArmorName(Material type) {
        switch (type) {
            case LEATHER_HELMET: return "Утеплена шкіряна шапка";
            case LEATHER_CHESTPLATE: return "Утеплена шкіряна кофта";
            case LEATHER_LEGGINGS: return "Утеплені шкіряні штани";
            case LEATHER_BOOTS: return "Утеплені шкіряні чоботи";
            default: return "Утеплений шкіряний предмет";
        }
    }

    /**
     * Returns an empty string for types outside the four leather pieces.
     */
    private String getArmorUkrainianFullName(Material type) {
        switch (type) {
            case LEATHER_HELMET:
                return "Посилена шкіряна шапка";
            case LEATHER_CHESTPLATE:
                return "Посилена шкіряна кофта";
            case LEATHER_LEGGINGS:
                return "Посилені шкіряні штани";
            case LEATHER_BOOTS:
                return "Посилені шкіряні чоботи";
            default:
                return "";
        }
    }

    /**
     * Returns null for non-leather types; callers must handle that case.
     */
    private EquipmentSlot getEquipmentSlot(Material type) {
        switch (type) {
            case LEATHER_HELMET: return EquipmentSlot.HEAD;
            case LEATHER_CHESTPLATE: return EquipmentSlot.CHEST;
            case LEATHER_LEGGINGS: return EquipmentSlot.LEGS;
            case LEATHER_BOOTS: return EquipmentSlot.FEET;
            default: return null;
        }
    }

    /**
     * Falls back to 0 for unknown types, the same offset as the helmet.
     */
    private int getModelOffset(Material type) {
        switch (type) {
            case LEATHER_HELMET: return 0;
            case LEATHER_CHESTPLATE: return 1;
            case LEATHER_LEGGINGS: return 2;
            case LEATHER_BOOTS: return 3;
            default: return 0;
        }
    }

    /**
     * Takes items from nearby matching stacks in the order the world returns them, until
     * requiredAmount is consumed. If the materials have moved away, it may consume less.
     */
    private void removeNearbyMaterials(Location location, Material material, int requiredAmount) {
        int amountToRemove = requiredAmount;
        List<Item> nearbyItems = location.getWorld().getNearbyEntities(location, 1, 1, 1).stream()
                .filter(entity -> entity instanceof Item)
                .map(entity -> (Item) entity)
                .toList();
        for (Item item : nearbyItems) {
            ItemStack stack = item.getItemStack();
            if (stack.getType() != material) continue;
            int count = stack.getAmount();
            // Worked case: needing 4 with stacks of 3 then 2, the first stack is removed (1 left
            // to take) and the second is cut to 1.
            if (count <= amountToRemove) {
                item.remove();
                amountToRemove -= count;
            } else {
                stack.setAmount(count - amountToRemove);
                amountToRemove = 0;
            }
            if (amountToRemove <= 0) break;
        }
    }

    /**
     * Refreshes only the durability line and keeps the other lore lines, such as the type line, in
     * their existing order.
     */
    private void updateItemLore(ItemStack item, int currentDurability, int maxDurability) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        Component durabilityLine = Component.text("Міцність: " + currentDurability + "/" + maxDurability).color(NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false);

        // Copies into a mutable list so that lines can be removed and appended.
        List<Component> lore = meta.lore() != null ? new ArrayList<>(meta.lore()) : new ArrayList<>();
        // Drops earlier durability lines by searching the component's string form for the label,
        // so repeated updates do not pile up lines.
        lore.removeIf(line -> line.toString().contains("Міцність:"));
        lore.add(durabilityLine);

        meta.lore(lore);
        item.setItemMeta(meta);
    }

    /**
     * Used when an item is first upgraded; discards any previous lore rather than merging with it.
     */
    private void updateItemLore(ItemStack item, int currentDurability, int maxDurability, String typeName, NamedTextColor color) {
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        Component typeLine = Component.text(typeName).decoration(TextDecoration.ITALIC, false).color(color);
        Component durabilityLine = Component.text("Міцність: " + currentDurability + "/" + maxDurability).decoration(TextDecoration.ITALIC, false).color(NamedTextColor.GREEN);
        meta.lore(List.of(typeLine, durabilityLine));
        item.setItemMeta(meta);
    }

    /**
     * A fresh map on each call, keyed by leather piece, holding armor points and maximum
     * durability for iron reinforcement.
     */
    private HashMap<Material, ArmorAttributes> ironAttributes() {
        HashMap<Material, ArmorAttributes> map = new HashMap<>();
        map.put(Material.LEATHER_HELMET, new ArmorAttributes(2, 150));
        map.put(Material.LEATHER_CHESTPLATE, new ArmorAttributes(5, 200));
        map.put(Material.LEATHER_LEGGINGS, new ArmorAttributes(4, 175));
        map.put(Material.LEATHER_BOOTS, new ArmorAttributes(2, 160));
        return map;
    }

    /**
     * Diamond values are higher than the iron ones for every piece, for example 7 armor and 300
     * durability for the chestplate.
     */
    private HashMap<Material, ArmorAttributes> diamondAttributes() {
        HashMap<Material, ArmorAttributes> map = new HashMap<>();
        map.put(Material.LEATHER_HELMET, new ArmorAttributes(3, 250));
        map.put(Material.LEATHER_CHESTPLATE, new ArmorAttributes(7, 300));
        map.put(Material.LEATHER_LEGGINGS, new ArmorAttributes(5, 275));
        map.put(Material.LEATHER_BOOTS, new ArmorAttributes(3, 260));
        return map;
    }

    /**
     * Immutable pair of the armor value and the maximum durability that upgradeArmor applies to
     * one piece.
     */
    private static class ArmorAttributes {
        private final int armorPoints;
        private final int maxDurability;

        public ArmorAttributes(int armorPoints, int maxDurability) {
            this.armorPoints = armorPoints;
            this.maxDurability = maxDurability;
        }

        public int getArmorPoints() {
            return armorPoints;
        }

        public int getMaxDurability() {
            return maxDurability;
        }
    }
}
