/*
 * Parses the /automsg subcommands and edits the plugin's shared static state in AutoMessage.
 * Reload re-reads config.yml and playerdata.yml, toggle flips the sender's enabled flag in
 * playerdata.yml, and add or remove edit the Messages list in config.yml. Each path that changes
 * messages assigns AutoMessage.config before calling AutoMessage.reload, which stops the running
 * broadcast task and starts a new MessageHandler. Reload, add and remove need the automsg.admin
 * permission, while toggle needs a player sender and the toggleable config option.
 */
package me.automessage.phantomknight.automessage;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Handles the basic commands
 */
public class Command implements CommandExecutor {

    private Plugin plugin;

    /**
     * Prefix placed in front of every reply this executor sends.
     */
    private String name = ChatColor.YELLOW+"[AutoMsg] ";

    public Command(Plugin plugin) {

        this.plugin = plugin;

    }

    public boolean onCommand(CommandSender sender, org.bukkit.command.Command cmd, String label, String args[]) {

        // Any other command name routed to this executor only gets the unknown-command reply.
        if(cmd.getName().equalsIgnoreCase("automsg")) {

            if(args.length > 0 && args[0].equalsIgnoreCase("reload")) {

                if (sender.hasPermission("automsg.admin")){
                    // saveDefaultConfig writes config.yml only when it is missing, so a deleted
                    // file is restored before reloadConfig reads it.
                    plugin.saveDefaultConfig();
                    plugin.reloadConfig();
                    // Replaces the shared player data with the file on disk, dropping any changes
                    // held only in memory.
                    AutoMessage.data = YamlConfiguration.loadConfiguration(new File(AutoMessage.folder,"playerdata.yml"));
                    AutoMessage.config = plugin.getConfig();
                    AutoMessage.reload();
                    sender.sendMessage(name + ChatColor.GREEN + "Configurations reloaded successfully!");
                }else{
                    sender.sendMessage(name + ChatColor.RED + "You do not have permission to do this!");
                }
            }else if(args.length>0 && args[0].equalsIgnoreCase("toggle")){
                // The toggle is stored under the player's UUID, so the console and command blocks
                // are turned away.
                if(sender instanceof Player) {
                    if (AutoMessage.config.getBoolean("toggleable")) {
                        // A player not recorded yet receives the messages, so a missing key reads
                        // as true.
                        AutoMessage.data.set("players." + ((Player)sender).getUniqueId().toString() + ".enabled", !AutoMessage.data.getBoolean("players." + ((Player)sender).getUniqueId().toString() + ".enabled", true));
                        try {
                            AutoMessage.data.save(new File(AutoMessage.folder, "playerdata.yml"));
                            sender.sendMessage(this.name + ChatColor.GREEN + "Messages toggled!");
                        } catch (IOException e) {
                            e.printStackTrace();
                            sender.sendMessage(this.name + ChatColor.RED + "Could not save playerdata.yml!");
                        }
                        // Reloads the file just written so the in-memory data matches disk; this
                        // runs whether or not the save succeeded.
                        AutoMessage.data = YamlConfiguration.loadConfiguration(new File(AutoMessage.folder, "playerdata.yml"));
                    }else{
                        sender.sendMessage(this.name + ChatColor.RED + "This command has been disabled!");
                    }
                }else{
                    sender.sendMessage(this.name + ChatColor.RED + "You must be a player to execute this command!");
                }
            }else if (sender.hasPermission("automsg.admin")) {
                    if(args.length > 0 && args[0].equalsIgnoreCase("add")){
                        if(args.length > 1){
                            List<String> list =  AutoMessage.config.getStringList("Messages");
                            String message = "";
                            // Joins the remaining arguments with single spaces and no trailing
                            // space; for "add Hello there", args[1] and args[2] become "Hello
                            // there".
                            for(int i = 1; i<args.length;i++){
                                if(i+1 == args.length){
                                    message = message+args[i];
                                }else{
                                message=message+args[i]+" ";
                                }
                            }
                            list.add(message);
                            AutoMessage.config.set("Messages",list);
                            try {
                                AutoMessage.config.save(new File(AutoMessage.folder, "config.yml"));
                                AutoMessage.config = plugin.getConfig();
                                // Restarts broadcasting so that the new message joins the
                                // rotation.
                                AutoMessage.reload();
                                sender.sendMessage(name + ChatColor.GREEN + "Message added successfully!");
                            } catch (IOException e) {
                                e.printStackTrace();
                                sender.sendMessage(name + ChatColor.RED + "Could not save config.yml!");
                            }
                        }else {
                            sender.sendMessage(name + ChatColor.RED + "You must include the message!");
                        }
                    }else if(args.length>0 && args[0].equalsIgnoreCase("remove")){
                    if(args.length > 1){
                        List<?> list =  AutoMessage.config.getList("Messages");
                        try {
                            // Positions are 1-based, so "remove 1" deletes index 0. A non-number
                            // throws NumberFormatException, and "remove 0" asks for index -1 and
                            // throws; both are caught below.
                            list.remove(Integer.parseInt(args[1]) - 1);
                        }catch (Exception e){
                            sender.sendMessage(name + ChatColor.RED + "Argument was either not an integer or line number does not exist!");
                            e.printStackTrace();
                            // Returning false makes Bukkit also show the command's usage text;
                            // nothing has been changed or saved at this point.
                            return false;
                        }
                        AutoMessage.config.set("Messages",list);

                        try {
                            AutoMessage.config.save(new File(AutoMessage.folder, "config.yml"));
                            sender.sendMessage(name + ChatColor.GREEN + "Message removed successfully!");
                        } catch (IOException e) {
                            e.printStackTrace();
                            sender.sendMessage(name + ChatColor.RED + "Could not save config.yml!");
                        }
                        // Rebuilds the broadcast task from the config after the edit, whether or
                        // not the save succeeded.
                        AutoMessage.config = plugin.getConfig();
                        AutoMessage.reload();
                    }
                }else{
                    sender.sendMessage(name + ChatColor.RED + "Unknown command!");
                }
            }else{
                sender.sendMessage(name + ChatColor.RED + "You do not have permission to do this!");
            }
        }
        else{
            sender.sendMessage(name + ChatColor.RED + "Unknown command!");
        }
        // Returning true on every handled path tells Bukkit not to print the usage text.
        return true;

    }
}
