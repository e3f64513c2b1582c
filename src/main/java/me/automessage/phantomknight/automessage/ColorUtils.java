package me.automessage.phantomknight.automessage;

import org.bukkit.ChatColor;

/**
 * Turns the & colour codes of the config into Minecraft's colour codes.
 */
public class ColorUtils {

    public static String format(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
