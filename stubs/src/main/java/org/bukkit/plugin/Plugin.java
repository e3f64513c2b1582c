// Stand-in for the Bukkit API: what the plugin's classes call on their plugin.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    void saveDefaultConfig();

    void reloadConfig();

    FileConfiguration getConfig();
}
