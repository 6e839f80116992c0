package pl.ralnedex.votereward;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point: on enable it writes the default config if absent, creates the shared
 * UserManager and binds the odbierzmc command to VoteCommand.
 */
public final class VoteRewardPlugin extends JavaPlugin {

    private UserManager userManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();

        // Created before the executor is registered, so getUserManager is set whenever the command
        // runs.
        this.userManager = new UserManager(this);

        getCommand("odbierzmc").setExecutor(new VoteCommand(this));
        getLogger().info("Serwery-Minecrafta by ExampleDev załadowany pomyślnie!");
    }

    public UserManager getUserManager() {
        return userManager;
    }

}
