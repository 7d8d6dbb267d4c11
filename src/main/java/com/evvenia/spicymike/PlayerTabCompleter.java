/*
 * Completes a first argument with the names of online players that start with the typed text,
 * ignoring case; playerNames also serves AdminHomeTabCompleter for its first argument.
 */
package com.evvenia.spicymike;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Offers the names of online players for the first argument.
 */
public class PlayerTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return args.length == 1 ? HomeTabCompleter.matching(playerNames(), args[0]) : new ArrayList<>();
    }

    /**
     * Names come in whatever order the server lists online players, which is harmless because
     * matching sorts them afterwards.
     */
    static List<String> playerNames() {
        List<String> names = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            names.add(player.getName());
        }
        return names;
    }
}
