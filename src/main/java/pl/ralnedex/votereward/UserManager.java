/*
 * Keeps one YAML file per player name in a "user" folder inside the plugin's data folder, holding
 * the time of that player's last reward. canReceiveReward reads that timestamp and saveRewardData
 * writes the current time, so a check followed by a save allows one reward per day.
 */
package pl.ralnedex.votereward;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class UserManager {

    private final VoteRewardPlugin plugin;
    private final File userFolder;

    public UserManager(VoteRewardPlugin plugin) {
        this.plugin = plugin;
        // The folder is created here so that later saves always have a parent directory to write
        // into.
        this.userFolder = new File(plugin.getDataFolder(), "user");

        if (!userFolder.exists()) {
            userFolder.mkdirs();
        }
    }

    // A player may be rewarded once per calendar day (system time zone)
    public boolean canReceiveReward(Player player) {
        File file = new File(userFolder, player.getName() + ".yml");
        // No file means the player has never been rewarded.
        if (!file.exists()) return true;

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        long lastRewarded = config.getLong("data.lastRewarded", 0);

        // A missing key reads as 0, which is also treated as never rewarded.
        if (lastRewarded == 0) return true;

        LocalDate lastDate = Instant.ofEpochMilli(lastRewarded)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
        LocalDate today = LocalDate.now();

        // Only the local date is compared, not 24 hours: a reward at 23:50 gives a different date
        // from 00:10 the next day, so the player qualifies again after only twenty minutes.
        return !lastDate.equals(today);
    }

    public void saveRewardData(Player player) {
        File file = new File(userFolder, player.getName() + ".yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);

        config.set("data.name", player.getName());
        // Epoch milliseconds, which canReceiveReward turns back into a local date.
        config.set("data.lastRewarded", System.currentTimeMillis());

        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Nie udalo sie zapisac danych dla gracza " + player.getName());
            e.printStackTrace();
        }
    }
}
