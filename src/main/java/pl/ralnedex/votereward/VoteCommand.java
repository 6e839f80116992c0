/*
 * Handles the reward command. A first argument of "reload" reloads the config for senders with
 * permission. For other uses, a player not yet rewarded today is sent a verify message, and the
 * configured API is asked, over HTTP GET, whether the server IP and player name have a vote. On
 * success, giveReward records the day and runs the configured reward commands as console. Config
 * messages pass through color, so a missing message shows as an empty line.
 */
package pl.ralnedex.votereward;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class VoteCommand implements CommandExecutor {

    private final VoteRewardPlugin plugin;

    public VoteCommand(VoteRewardPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This branch comes before the Player check so that the console can also reload.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("votereward.reload")) {
                sender.sendMessage(ChatColor.RED + "Nie masz uprawnień do tej komendy!");
                return true;
            }
            plugin.reloadConfig();
            sender.sendMessage(ChatColor.GREEN + "[Serwery-Minecrafta] Konfiguracja została pomyślnie przeładowana!");
            return true;
        }

        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "Tylko gracz może odebrać nagrodę!");
            return true;
        }

        // This early check avoids an API request for a player who has already been rewarded today.
        if (!plugin.getUserManager().canReceiveReward(player)) {
            player.sendMessage(color(plugin.getConfig().getString("messages.already_rewarded")));
            return true;
        }

        String ip = plugin.getConfig().getString("server_ip");

        player.sendMessage(color(plugin.getConfig().getString("messages.verify").replace("%ip%", ip)));

        // Query the vote API off the main thread, then handle the result back on it
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                // Builds api_url?ip=<ip>&player=<name>. URLEncoder turns a space into + and & into
                // %26, so a value cannot add extra query parameters.
                String urlString = plugin.getConfig().getString("api_url") + "?ip="
                        + URLEncoder.encode(ip, StandardCharsets.UTF_8) + "&player="
                        + URLEncoder.encode(player.getName(), StandardCharsets.UTF_8);

                URL url = URI.create(urlString).toURL();
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // Both timeouts are 5000 ms. When one runs out it throws and the catch below
                // reports an error, so a stalled API cannot hold the async task forever.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("User-Agent", "VoteRewardPlugin/1.0");

                // HttpURLConnection throws IOException here on an error status such as 404 or 500,
                // so those responses also end in the catch branch.
                BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String inputLine;

                try (in) {
                    while ((inputLine = in.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // string.
                        response.append(inputLine);
                    }
                }

                String body = response.toString();

                // Switches back to the main thread, because sending messages and dispatching
                // commands go through the Bukkit API.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // The reward is given if the text "true" appears anywhere in the body, e.g.
                    // {"voted":true}.
                    if (body.contains("true")) {
                        giveReward(player);
                    } else {
                        player.sendMessage(color(plugin.getConfig().getString("messages.fail")));
                        player.sendMessage(color(plugin.getConfig().getString("messages.fail_check").replace("%ip%", ip)));
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Bukkit.getScheduler().runTask(plugin, () -> {
                    player.sendMessage(color(plugin.getConfig().getString("messages.error")));
                    plugin.getLogger().warning("Błąd połączenia z API: " + e.getMessage());
                });
            }
        });

        return true;
    }

    private void giveReward(Player player) {
        // Checked again, since the player may have been rewarded while the request was running
        if (!plugin.getUserManager().canReceiveReward(player)) {
            player.sendMessage(color(plugin.getConfig().getString("messages.already_rewarded")));
            return;
        }

        // The day is saved before any reward command runs, so the player cannot claim twice even
        // if a command fails.
        plugin.getUserManager().saveRewardData(player);

        // With an empty rewards list, the player only gets the success message.
        List<String> commands = plugin.getConfig().getStringList("rewards");
        for (String cmd : commands) {
            // For example, "give %player% diamond 1" becomes "give Steve diamond 1".
            String finalCmd = cmd.replace("%player%", player.getName());
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCmd);
        }
        player.sendMessage(color(plugin.getConfig().getString("messages.success")));
    }

    private String color(String text) {
        // & codes become colours, e.g. "&aDone" turns green. A null message becomes an empty
        // string.
        return ChatColor.translateAlternateColorCodes('&', text != null ? text : "");
    }
}
