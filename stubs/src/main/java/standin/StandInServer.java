// A stand-in server for the Paper API stand-in, not a real one: it loads the plugin that plugin.yml
// names, keeps one world and the tick clock, and its main plays one player at a smithing table.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class StandInServer {
    /**
     * Each new server replaces this, so Bukkit and BukkitRunnable reach the last one made; Paper's
     * Bukkit.setServer refuses a second server.
     */
    public static StandInServer current;
    public final PluginManager pluginManager = new PluginManager();
    public final World world = new World();
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long ticks;

    public StandInServer() {
        current = this;
    }

    /** Loads the plugin that plugin.yml names, as a server does, and enables it. */
    public JavaPlugin loadPlugin() throws ReflectiveOperationException {
        // Unlike Paper, no onLoad is called before onEnable, and nothing here ever calls
        // onDisable.
        String main = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml")).getMain();
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        plugin.onEnable();
        return plugin;
    }

    public void runTaskLater(Runnable task, long delay) {
        tasks.add(Map.entry(ticks + delay, task));
    }

    /** Lets ticks pass, running each task on its tick. */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            ticks++;
            List<Map.Entry<Long, Runnable>> due = tasks.stream().filter(task -> task.getKey() <= ticks).toList();
            tasks.removeAll(due);
            due.forEach(task -> task.getValue().run());
        }
    }

    public static void main(String[] args) throws ReflectiveOperationException {
        StandInServer server = new StandInServer();
        server.loadPlugin();
        server.world.getBlockAt(0, 64, 0).setType(Material.SMITHING_TABLE);
        Location table = new Location(server.world, 0.5, 65, 0.5);
        Player player = new Player(new Location(server.world, 2, 65, 0.5));
        ItemStack piece = null;
        EquipmentSlot slot = null;
        int hits = 0;
        int xp = 0;
        try {
            piece = new ItemStack(Material.valueOf(args[0]), 1);
            // The four leather pieces come first among the materials, in the order of the slots.
            slot = EquipmentSlot.values()[piece.getType().ordinal()];
            for (String arg : List.of(args).subList(1, args.length)) {
                String[] pair = arg.split(":");
                int number = Integer.parseInt(pair[1]);
                if (pair[0].equals("hits")) {
                    hits = number;
                } else if (pair[0].equals("xp")) {
                    xp = number;
                } else if (Stream.of(Enchantment.values()).anyMatch(enchantment -> enchantment.name().equals(pair[0]))) {
                    piece.addUnsafeEnchantment(Enchantment.valueOf(pair[0]), number);
                } else {
                    new Item(table, new ItemStack(Material.valueOf(pair[0]), number));
                }
            }
        } catch (RuntimeException e) {
            System.out.println("usage: LEATHER_PIECE [MATERIAL:amount | ENCHANTMENT:level | hits:n | xp:n]...");
            System.exit(1);
        }

        Item dropped = new Item(table, piece);
        server.pluginManager.callEvent(new PlayerDropItemEvent(player, dropped));
        server.tick(20);
        ItemMeta meta = piece.getItemMeta();
        System.out.println("name: " + text(meta.displayName()));
        System.out.println("lore: " + lore(piece));
        System.out.println("custom model data: " + meta.getCustomModelData());
        System.out.println("unbreakable: " + meta.isUnbreakable());
        meta.getAttributeModifiers().forEach((attribute, modifier) ->
                System.out.println("modifier: " + attribute + " " + modifier.getAmount() + " " + modifier.getSlot()));
        System.out.println("left on the table: " + server.world.getNearbyEntities(table, 1, 1, 1).stream()
                .filter(entity -> entity instanceof Item && entity != dropped)
                .map(entity -> ((Item) entity).getItemStack())
                .map(stack -> stack.getType() + ":" + stack.getAmount())
                .toList());

        dropped.remove();
        player.getInventory().setItem(slot, piece);
        for (int i = 0; i < hits; i++) {
            server.pluginManager.callEvent(new EntityDamageEvent(player));
        }
        ItemStack worn = player.getInventory().getItem(slot);
        System.out.println(worn == null ? "after " + hits + " hits: the piece broke" : "lore after " + hits + " hits: " + lore(worn));
        PlayerExpChangeEvent event = new PlayerExpChangeEvent(player, xp);
        server.pluginManager.callEvent(event);
        System.out.println("lore after " + xp + " XP: " + (worn == null ? "-" : lore(worn)) + "; XP left: " + event.getAmount());
    }

    private static List<String> lore(ItemStack stack) {
        List<Component> lore = stack.getItemMeta().lore();
        return lore == null ? List.of() : lore.stream().map(StandInServer::text).toList();
    }

    private static String text(Component component) {
        return component == null ? "-" : ((TextComponent) component).content();
    }
}
