package standin;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.logging.*;

import org.bukkit.Bukkit;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

// Stand-in Minecraft server, with no game: it loads plugins/*.jar and prints what it would do.
public class Server implements BukkitScheduler, CommandSender {

    private final ExecutorService mainThread = Executors.newSingleThreadExecutor();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final File folder;
    private final PrintStream out;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.server = this;
        System.setErr(out);
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        LogManager.getLogManager().reset();
        Logger.getLogger("").addHandler(new ConsoleHandler());
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(System.out, true, "UTF-8"));
        for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) server.load(jar);
        Scanner in = new Scanner(System.in);
        for (String line = ""; !line.equals("stop") && in.hasNextLine(); ) server.console(line = in.nextLine());
        server.console("stop");
    }

    public void load(File jar) throws Exception {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) commands.put((String) name, new PluginCommand());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + description.get("name")), commands);
        plugin.onEnable();
    }

    // "NAME: command" runs as player NAME.
    public void console(String line) {
        String[] player = line.split(": ", 2);
        if (line.equals("stop")) {
            mainThread.shutdown();
        } else if (line.startsWith("op ")) {
            runTask(null, () -> ops.add(line.substring(3)));
        } else {
            runTask(null, () -> dispatch(player.length > 1 ? new OnlinePlayer(player[0]) : this, player[player.length - 1]));
        }
    }

    public void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command == null) {
            // An unknown command is echoed as Ran: here; Bukkit instead tells the sender the
            // command is unknown.
            sender.sendMessage("Ran: " + commandLine);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    /**
     * The plugin argument is ignored, so null is accepted, unlike Bukkit's scheduler, which
     * rejects a null plugin.
     */
    public void runTask(JavaPlugin plugin, Runnable task) {
        mainThread.execute(task);
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        new Thread(task).start();
    }

    public void sendMessage(String message) {
        out.println("[to console] " + message);
    }

    public boolean hasPermission(String name) {
        return true;
    }

    private class OnlinePlayer implements Player {

        private final String name;

        OnlinePlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void sendMessage(String message) {
            out.println("[to " + name + "] " + message);
        }

        /**
         * Permission here is op status alone; Bukkit also applies each permission's default and
         * explicit grants.
         */
        public boolean hasPermission(String permission) {
            return ops.contains(name);
        }
    }
}
