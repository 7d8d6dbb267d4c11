/*
 * Completes two arguments: online player names first, then the stored homes of the player named by
 * the first word, both filtered by the typed prefix and sorted.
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
 * Offers an online player's name, then that player's home names.
 */
public class AdminHomeTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return HomeTabCompleter.matching(PlayerTabCompleter.playerNames(), args[0]);
        }
        // A third or later argument, or a name with no online player, leaves target null, so
        // nothing is offered.
        Player target = args.length == 2 ? Bukkit.getPlayer(args[0]) : null;
        return target == null ? new ArrayList<>() : HomeTabCompleter.matching(HomeTabCompleter.homeNames(target), args[1]);
    }
}
