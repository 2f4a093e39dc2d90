// Stand-in for the Paper API: the plain "key: value" lines of a plugin.yml.
package org.bukkit.plugin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PluginDescriptionFile {
    private final Map<String, String> entries = new HashMap<>();

    /**
     * Only flat key: value lines are read, unlike Bukkit's full YAML parse.
     */
    public PluginDescriptionFile(InputStream stream) {
        new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).lines()
                .map(line -> line.split(":", 2))
                .filter(pair -> pair.length == 2)
                .forEach(pair -> entries.put(pair[0].trim(), pair[1].trim().replace("'", "")));
    }

    public String getName() {
        return entries.get("name");
    }

    public String getMain() {
        return entries.get("main");
    }
}
