// Stand-in for the Paper API: the static door to the running stand-in server.
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import standin.StandInServer;

public final class Bukkit {
    public static PluginManager getPluginManager() {
        return StandInServer.current.pluginManager;
    }
}
