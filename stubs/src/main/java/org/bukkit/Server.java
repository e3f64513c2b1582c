// Stand-in for a Minecraft server: loads the plugin on its class path from its plugin.yml, ticks
// the scheduler 20 times a second, keeps the online players and hands typed commands to the plugin.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, Player> players = new LinkedHashMap<>();
    final CommandSender console;
    private final File folder;
    private final Consumer<String> out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<BukkitRunnable, long[]> tasks = new LinkedHashMap<>();
    private JavaPlugin plugin;

    /** Prints what the console and the players receive to out. */
    public Server(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        this.console = new CommandSender() {
            public void sendMessage(String message) {
                out.accept(message);
            }

            public boolean hasPermission(String permission) {
                return true;
            }
        };
        Bukkit.server = this;
    }

    /** Creates the main class that plugin.yml names, declares its commands and enables it. */
    @SuppressWarnings("unchecked")
    public synchronized void load() throws Exception {
        Map<String, Object> description = new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml"));
        // Only the names under commands are registered. The aliases, permission and usage keys
        // that Bukkit reads from plugin.yml are ignored here.
        for (Object name : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(name.toString(), new PluginCommand(name.toString()));
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(new File(folder, "plugins/" + description.get("name")), commands);
        plugin.onEnable();
    }

    public synchronized void schedule(BukkitRunnable task, long delay, long period) {
        tasks.put(task, new long[] {delay, Math.max(1, period)});
    }

    public synchronized void cancel(BukkitRunnable task) {
        tasks.remove(task);
    }

    public synchronized void tick() {
        for (BukkitRunnable task : tasks.keySet().toArray(new BukkitRunnable[0])) {
            long[] wait = tasks.get(task);
            if (wait != null && wait[0]-- <= 0) {
                wait[0] = wait[1] - 1;
                task.run();
            }
        }
    }

    /** Takes a console line: join NAME, quit NAME, sudo NAME command, or a command. */
    public synchronized void type(String line) {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "join" -> players.put(words[1], new OnlinePlayer(words[1]));
            case "quit" -> players.remove(words[1]);
            case "sudo" -> dispatch(players.get(words[1]), words[2]);
            default -> dispatch(console, line);
        }
    }

    private void dispatch(CommandSender sender, String line) {
        String[] args = line.split(" ");
        PluginCommand command = commands.get(args[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            command.execute(sender, args[0], Arrays.copyOfRange(args, 1, args.length));
        }
    }

    public synchronized void stop() {
        plugin.onDisable();
    }

    private class OnlinePlayer implements Player {
        private final String name;

        OnlinePlayer(String name) {
            this.name = name;
        }

        public UUID getUniqueId() {
            // The UUID is hashed from the name alone, so it differs from the UUID Bukkit gives
            // that player.
            return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        }

        public void sendMessage(String message) {
            out.accept("[" + name + "] " + message);
        }

        /** Players are not op. */
        public boolean hasPermission(String permission) {
            // Every check fails here, even for a permission whose default is true, which Bukkit
            // grants to every player.
            return false;
        }
    }

    /** Runs in the folder it is started in; stop or the end of input ends it. */
    public static void main(String[] args) throws Exception {
        PrintStream stdout = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        Server server = new Server(new File("."), stdout::println);
        server.load();
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            try {
                server.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 0, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                server.type(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        server.stop();
        System.exit(0);
    }
}
