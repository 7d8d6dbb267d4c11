/*
 * Completes only the first argument, from the three fixed dimension names, filtered and sorted by
 * HomeTabCompleter.matching; any later argument gets an empty list.
 */
package com.evvenia.spicymike;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Offers the dimension names that /toggledimension accepts.
 */
public class DimensionTabCompleter implements TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return args.length == 1 ? HomeTabCompleter.matching(List.of("overworld", "nether", "end"), args[0]) : new ArrayList<>();
    }
}
