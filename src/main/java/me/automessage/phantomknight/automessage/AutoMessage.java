package me.automessage.phantomknight.automessage;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * AutoMessage plugin
 */
public final class AutoMessage extends JavaPlugin {

    /**
     * Shared with Command and MessageHandler, which read these fields rather than keeping their
     * own copies.
     */
    public static Plugin plugin;

    public static FileConfiguration config;

    public static FileConfiguration data;
    static MessageHandler handler;
    public static File folder;

    @Override
    public void onEnable() {
        plugin = this;
        folder = getDataFolder();
        saveDefaultConfig();
        data = YamlConfiguration.loadConfiguration(new File(getDataFolder(),"playerdata.yml"));
        // With replace set to false, an existing playerdata.yml is left as it is.
        saveResource("playerdata.yml",false);
        config = getConfig();
        this.getCommand("automsg").setExecutor(new Command(this));
        handler = new MessageHandler(this,config.getString("BroadcastName"),config.getInt("TimeInterval"),config.getStringList("Messages"),config.getBoolean("RandomMessages"),config.getInt("MinPlayers"),config.getBoolean("DisplayToConsole"));
        }
    /**
     * Stops the running timer before building a new handler from the current config, so only one
     * broadcast loop is left. The stop flag also works before the timer's first run. Callers assign
     * config first, because the new handler reads it.
     */
    public static void reload(){
        handler.setStop(true);
        handler = new MessageHandler(plugin,config.getString("BroadcastName"),config.getInt("TimeInterval"),config.getStringList("Messages"),config.getBoolean("RandomMessages"),config.getInt("MinPlayers"),config.getBoolean("DisplayToConsole"));
    }
    @Override
    public void onDisable() {
    }
}
