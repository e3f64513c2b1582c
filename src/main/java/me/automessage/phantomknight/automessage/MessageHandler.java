/*
 * Runs the periodic broadcast. The constructor stores the settings and at once schedules one
 * repeating Bukkit task, which picks a message at random or in list order and sends it, with the
 * broadcast name in front, to the console when enabled and to online players. When toggleable is
 * on, each player's enabled flag in the shared AutoMessage.data decides who receives it, and
 * players with no entry are recorded as enabled. The task cancels itself on its first run after
 * setStop(true), which is how AutoMessage.reload retires an old handler.
 */
package me.automessage.phantomknight.automessage;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Schedules the periodic broadcast of the configured messages, in random or sequential order.
 */
public class MessageHandler {
    /**
     * Read by the task on every run; once true, the next run cancels the timer instead of
     * broadcasting.
     */
    private boolean stop = false;
    private Plugin plugin;
    private String broadcastName;
    private int timeInTicks;
    private List<String> messages;
    private boolean DisplayToConsole;
    private int minPlayers;
    private BukkitRunnable runnable;
    /**
     * Index of the next message for sequenceRun; it persists across runs of the task and starts
     * again at 0 for each new handler.
     */
    private int sequence = 0;
    public MessageHandler(Plugin plug,String broadcaster, int timeinseconds, List<String> messages, boolean random,int minplayers,boolean DisplayToConsole){
        this.plugin=plug;
        this.DisplayToConsole = DisplayToConsole;
        this.broadcastName =broadcaster;
        this.messages = messages;
        // Bukkit timers count in ticks at 20 per second, so a TimeInterval of 30 becomes a period
        // of 600 ticks.
        this.timeInTicks=timeinseconds*20;
        this.minPlayers = minplayers;
        if(random){
            randomRun();
        }else{
            sequenceRun();
        }
    }
    /**
     * Each call schedules another repeating task. The pick is uniform over the list: with 3
     * messages, a Math.random() of 0.7 gives 2.1, which is truncated to index 2.
     */
    public void randomRun(){
        // Runs on the main thread, first with no delay and then once every timeInTicks.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!stop) {
                    runnable = this;
                    // Below minPlayers, or with an empty list, the run sends nothing and waits for
                    // the next period.
                    if (Bukkit.getOnlinePlayers().size() >= minPlayers && !messages.isEmpty()) {
                        String message = broadcastName + " &f" + messages.get((int) (Math.random() * messages.size()));
                        if (DisplayToConsole) {
                            Bukkit.getConsoleSender().sendMessage(ColorUtils.format(message));
                        }
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            if (AutoMessage.config.getBoolean("toggleable")) {
                                // The first time a player is seen, an enabled entry is written and
                                // the file is saved at once, so new players receive messages by
                                // default.
                                if (!AutoMessage.data.contains("players." + player.getUniqueId().toString())) {
                                    AutoMessage.data.createSection("players." + player.getUniqueId().toString());
                                    AutoMessage.data.set("players." + player.getUniqueId().toString() + ".enabled", true);
                                    try {
                                        AutoMessage.data.save(new File(AutoMessage.folder, "playerdata.yml"));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!AutoMessage.data.getBoolean("players." + player.getUniqueId().toString() + ".enabled")) {
                                    continue;
                                }
                            }
                            player.sendMessage(ColorUtils.format(message));
                        }
                    }
                } else {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin,0,timeInTicks);
    }
    /**
     * Delivers the same way as randomRun but walks the list in order; each call schedules its own
     * repeating task.
     */
    public void sequenceRun(){
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!stop) {
                    runnable = this;
                    if (Bukkit.getOnlinePlayers().size() >= minPlayers && !messages.isEmpty()) {
                        // Wraps before reading, so with 3 messages sequence goes 0, 1, 2 and the
                        // run after index 2 starts again at 0.
                        if(sequence==messages.size()){
                            sequence=0;
                        }
                        String message = broadcastName + " &f" + messages.get(sequence);
                        if (DisplayToConsole) {
                            Bukkit.getConsoleSender().sendMessage(ColorUtils.format(message));
                        }
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            if (AutoMessage.config.getBoolean("toggleable")) {
                                if (!AutoMessage.data.contains("players." + player.getUniqueId().toString())) {
                                    AutoMessage.data.createSection("players." + player.getUniqueId().toString());
                                    AutoMessage.data.set("players." + player.getUniqueId().toString() + ".enabled", true);
                                    try {
                                        AutoMessage.data.save(new File(AutoMessage.folder, "playerdata.yml"));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (!AutoMessage.data.getBoolean("players." + player.getUniqueId().toString() + ".enabled")) {
                                    continue;
                                }
                            }
                            player.sendMessage(ColorUtils.format(message));
                        }
                        // Advanced only after a broadcast, so a run skipped for too few players
                        // sends the same message next time.
                        sequence++;
                    }
                } else {
                    this.cancel();
                }
            }
        }.runTaskTimer(plugin,0,timeInTicks);

    }
    public void setStop(boolean stop){
        this.stop=stop;
    }
    /**
     * Returns the task recorded on its most recent run, or null before it has run once.
     */
    public BukkitRunnable getRunnable(){
        return runnable;
    }
}
