// Stand-in for the Paper API: a plugin's main class, named by the plugin.yml beside it.
package org.bukkit.plugin.java;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));

    @Override
    public String getName() {
        return description.getName();
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}
