package org.bukkit;

// Stand-in for Bukkit's ChatColor.
public final class ChatColor {

    public static final String RED = "\u00a7c";
    public static final String GREEN = "\u00a7a";

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        // Keeps the code letter's case here; Bukkit lowercases it.
        return textToTranslate.replaceAll("(?i)" + altColorChar + "(?=[0-9a-fk-or])", "\u00a7");
    }
}
