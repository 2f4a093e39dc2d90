/*
 * Drives the plugin through the server class: tests lay material stacks and a leather piece by a
 * smithing table, fire the player's drop, let twenty ticks pass and check the piece's name, lore,
 * model number, unbreakable flag and lone armour modifier, and what stays on the table. Other
 * tests wear the piece and fire hits and experience gains at the player, reading durability from
 * the lore or the stored data. JUnit makes a new instance per test, so each gets a fresh server,
 * world and player.
 */
package org.galvelix.reinforcedleather;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class ReinforcedLeatherTest {
    private final StandInServer server = new StandInServer();
    /**
     * Centred on the block above the smithing table that start places at (0, 64, 0).
     */
    private final Location onTable = new Location(server.world, 0.5, 65, 0.5);
    /**
     * The player stands 1.5 blocks off along x, outside the one-block box that left searches,
     * which matters because left casts every entity it finds to Item.
     */
    private final Player player = new Player(new Location(server.world, 2, 65, 0.5));
    private JavaPlugin plugin;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        server.world.getBlockAt(0, 64, 0).setType(Material.SMITHING_TABLE);
        plugin = server.loadPlugin();
    }

    /** Lays stacks of the material at the spot, then the player drops the piece there. */
    private Item drop(Location at, ItemStack piece, Material material, int... amounts) {
        for (int amount : amounts) {
            new Item(at, new ItemStack(material, amount));
        }
        Item item = new Item(at, piece);
        server.pluginManager.callEvent(new PlayerDropItemEvent(player, item));
        return item;
    }

    private ItemStack upgrade(ItemStack piece, Material material, int... amounts) {
        Item item = drop(onTable, piece, material, amounts);
        // Twenty ticks is the wait the upgrade needs: the timing test sees no change after
        // nineteen.
        server.tick(20);
        // The live stack, so it shows whatever meta the plugin set on the dropped item.
        return item.getItemStack();
    }

    private static ItemStack piece(Material type) {
        return new ItemStack(type, 1);
    }

    private List<Integer> left(Material material) {
        // The box reaches one block each way and also holds the dropped piece, which the material
        // filter skips; an empty list means no stack of that material is left.
        return server.world.getNearbyEntities(onTable, 1, 1, 1).stream()
                .map(entity -> ((Item) entity).getItemStack())
                .filter(stack -> stack.getType() == material)
                .map(ItemStack::getAmount)
                .toList();
    }

    private static String text(Component component) {
        return ((TextComponent) component).content();
    }

    private static List<String> lore(ItemStack stack) {
        return stack.getItemMeta().lore().stream().map(ReinforcedLeatherTest::text).toList();
    }

    private static void assertPiece(ItemStack stack, String name, List<String> lore, int model, boolean unbreakable, double armour, EquipmentSlot slot) {
        ItemMeta meta = stack.getItemMeta();
        assertEquals(name, text(meta.displayName()));
        assertEquals(lore, lore(stack));
        assertEquals(model, meta.getCustomModelData());
        assertEquals(unbreakable, meta.isUnbreakable());
        List<AttributeModifier> modifiers = List.copyOf(meta.getAttributeModifiers(Attribute.GENERIC_ARMOR));
        // Counting every modifier, not just armour ones, proves the armour modifier read below is
        // the only one.
        assertEquals(1, meta.getAttributeModifiers().size());
        assertEquals(armour, modifiers.get(0).getAmount());
        assertEquals(slot, modifiers.get(0).getSlot());
    }

    private ItemStack wear(EquipmentSlot slot, ItemStack piece, int hits) {
        player.getInventory().setItem(slot, piece);
        for (int i = 0; i < hits; i++) {
            server.pluginManager.callEvent(new EntityDamageEvent(player));
        }
        return player.getInventory().getItem(slot);
    }

    @Test
    void ironIngotsReinforceThePiece() {
        ItemStack piece = upgrade(piece(Material.LEATHER_CHESTPLATE), Material.IRON_INGOT, 4);
        assertPiece(piece, "Посилена шкіряна кофта", List.of("Залізно посилена", "Міцність: 200/200"), 20001, true, 5, EquipmentSlot.CHEST);
        // All four ingots are used, so no ingot stack is left.
        assertEquals(List.of(), left(Material.IRON_INGOT));
    }

    @Test
    void diamondsReinforceThePiece() {
        ItemStack piece = upgrade(piece(Material.LEATHER_BOOTS), Material.DIAMOND, 4);
        assertPiece(piece, "Посилені шкіряні чоботи", List.of("Алмазно посилена", "Міцність: 260/260"), 20103, true, 3, EquipmentSlot.FEET);
        assertEquals(List.of(), left(Material.DIAMOND));
    }

    @Test
    void whiteWoolMakesTheReinforcedPieceWarmAndBreakable() {
        ItemStack piece = upgrade(piece(Material.LEATHER_LEGGINGS), Material.IRON_INGOT, 4);
        piece = upgrade(piece, Material.WHITE_WOOL, 3);
        assertPiece(piece, "Утеплені шкіряні штани", List.of("Утеплена"), 20202, false, 2, EquipmentSlot.LEGS);
        // The wool step removes the stored max_durability value along with the durability lore
        // line.
        assertFalse(piece.getItemMeta().getPersistentDataContainer().has(new NamespacedKey(plugin, "max_durability"), PersistentDataType.INTEGER));
        assertEquals(List.of(), left(Material.WHITE_WOOL));
    }

    @Test
    void hitsWearTheWornPieceDownUntilItIsGoneAndCancelledHitsDoNot() {
        ItemStack worn = wear(EquipmentSlot.HEAD, upgrade(piece(Material.LEATHER_HELMET), Material.IRON_INGOT, 4), 1);
        // An iron helmet starts at 150, so one hit leaves 149.
        assertEquals(List.of("Залізно посилена", "Міцність: 149/150"), lore(worn));
        EntityDamageEvent cancelled = new EntityDamageEvent(player);
        cancelled.setCancelled(true);
        server.pluginManager.callEvent(cancelled);
        assertEquals(List.of("Залізно посилена", "Міцність: 149/150"), lore(worn));
        // 149 more hits take it from 149 to 0, and the slot is then empty, so getItem gives null.
        assertNull(wear(EquipmentSlot.HEAD, worn, 149));
    }

    @Test
    void mendingRepairsTwoPerExperiencePointAndTakesThePointsItSpends() {
        ItemStack piece = upgrade(piece(Material.LEATHER_CHESTPLATE), Material.IRON_INGOT, 4);
        piece.addUnsafeEnchantment(Enchantment.MENDING, 1);
        // Five hits bring the chestplate from 200 to 195.
        wear(EquipmentSlot.CHEST, piece, 5);
        PlayerExpChangeEvent event = new PlayerExpChangeEvent(player, 5);
        server.pluginManager.callEvent(event);
        assertEquals(List.of("Залізно посилена", "Міцність: 200/200"), lore(piece));
        // Repair is two per point and stops at the maximum: 5 missing takes 3 points (2 + 2 + 1),
        // so 5 - 3 = 2 points stay with the player.
        assertEquals(2, event.getAmount());
    }

    @Test
    void nothingChangesWithoutTheTableFourIngotsTwentyTicksOrTheDroppedItem() {
        Item offTable = drop(new Location(server.world, 10.5, 65, 10.5), piece(Material.LEATHER_HELMET), Material.IRON_INGOT, 4);
        Item threeIngots = drop(onTable, piece(Material.LEATHER_HELMET), Material.IRON_INGOT, 3);
        server.tick(20);
        assertFalse(offTable.getItemStack().hasItemMeta());
        assertFalse(threeIngots.getItemStack().hasItemMeta());

        Item pickedUp = drop(onTable, piece(Material.LEATHER_HELMET), Material.IRON_INGOT, 1);
        // No stacks of its own: the three ingots still on the table plus the one laid for pickedUp
        // make four.
        Item waiting = drop(onTable, piece(Material.LEATHER_BOOTS), Material.IRON_INGOT);
        pickedUp.remove();
        // Both drops happen after 20 ticks have passed; the upgrade lands on the twentieth tick
        // after them, not the nineteenth.
        server.tick(19);
        assertFalse(waiting.getItemStack().hasItemMeta());
        server.tick(1);
        assertTrue(waiting.getItemStack().hasItemMeta());
        assertFalse(pickedUp.getItemStack().hasItemMeta());
    }

    @Test
    void ironWinsOverDiamondsAndOnlyTheLastStackTakenIsShrunk() {
        // Diamonds lie on the table too, yet iron is the one chosen.
        new Item(onTable, new ItemStack(Material.DIAMOND, 4));
        ItemStack piece = upgrade(piece(Material.LEATHER_HELMET), Material.IRON_INGOT, 3, 5);
        assertEquals("Залізно посилена", lore(piece).get(0));
        // Four ingots are taken in stack order: all of the 3-stack, which goes, then one from the
        // 5-stack, leaving [4].
        assertEquals(List.of(4), left(Material.IRON_INGOT));
        assertEquals(List.of(4), left(Material.DIAMOND));
    }

    @Test
    void unbreakingSparesSomeHitsAndUntrackedPiecesAreLeftAlone() {
        ItemStack chest = upgrade(piece(Material.LEATHER_CHESTPLATE), Material.IRON_INGOT, 4);
        // Unbreaking III lets some hits pass without wear, so the check below is a range.
        chest.addUnsafeEnchantment(Enchantment.DURABILITY, 3);
        ItemStack legs = upgrade(upgrade(piece(Material.LEATHER_LEGGINGS), Material.IRON_INGOT, 4), Material.WHITE_WOOL, 3);
        // Untracked wool legs are worn while the chest is hit, to show hits leave them alone.
        player.getInventory().setItem(EquipmentSlot.LEGS, legs);
        wear(EquipmentSlot.CHEST, chest, 100);
        int durability = chest.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "current_durability"), PersistentDataType.INTEGER);
        // 200 minus 100 hits would be exactly 100; staying above it shows some hits were spared.
        assertTrue(durability > 100 && durability < 200, "durability " + durability);

        PlayerExpChangeEvent event = new PlayerExpChangeEvent(player, 3);
        server.pluginManager.callEvent(event);
        // No Mending on the chest and none on the legs, so no point is spent.
        assertEquals(3, event.getAmount());
        assertEquals(durability, chest.getItemMeta().getPersistentDataContainer().get(new NamespacedKey(plugin, "current_durability"), PersistentDataType.INTEGER));
        assertEquals(List.of("Утеплена"), lore(legs));
    }
}
