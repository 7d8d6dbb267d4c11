/*
 * Runs a delayed, cancellable teleport for each player. startTeleport schedules a task that
 * repeats once per second and stores it in teleportTasks under the player's UUID. The task counts
 * down and cancels itself if the player logs out, moves or changes world. When the countdown ends
 * it teleports the player and sets a cooldown. cancelTeleport and isTeleporting use the same map,
 * and startTeleport first cancels any earlier task, so each player has at most one countdown.
 */
package com.evvenia.spicymike;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class TeleportManager {
    private final EvveNia plugin;
    /**
     * Holds only live countdowns: an entry is removed when its task finishes or is cancelled, so
     * isTeleporting is true only while a countdown runs.
     */
    private final Map<UUID, BukkitRunnable> teleportTasks = new HashMap<>();

    public TeleportManager(EvveNia plugin) {
        this.plugin = plugin;
    }

    public void startTeleport(Player player, Location destination, String homeName) {
        UUID uuid = player.getUniqueId();

        // Cancel existing teleport task if any
        if (teleportTasks.containsKey(uuid)) {
            // The old task must be stopped before it is replaced, or it would keep ticking and
            // could still teleport the player.
            teleportTasks.get(uuid).cancel();
            teleportTasks.remove(uuid);
        }

        int seconds = plugin.getTeleportDelay();
        String display = plugin.getTeleportDisplay(); // "chat", anything else shows a title

        player.sendMessage(plugin.getMessage("teleport.started")
                .replace("%home%", homeName)
                .replace("%time%", String.valueOf(seconds)));

        BukkitRunnable task = new BukkitRunnable() {
            // The first run happens at once, so a delay of 3 shows 3, 2 and 1 and then teleports
            // on the fourth run, about 3 seconds later.
            int timeLeft = seconds;
            // Captured once when the task is created; every later run measures movement from this
            // point.
            final Location initialLocation = player.getLocation();

            @Override
            public void run() {
                // Stop if the player went offline
                if (!player.isOnline()) {
                    cancelTeleport(uuid);
                    return;
                }

                // Check if player moved significantly or changed world
                if (player.getWorld() != initialLocation.getWorld()
                        || player.getLocation().distanceSquared(initialLocation) > 0.5) {
                    // The world test comes first because Bukkit's distanceSquared throws for
                    // locations in different worlds. A squared distance above 0.5 means moving
                    // more than about 0.71 blocks; turning the head alone does not cancel.
                    player.sendMessage(plugin.getMessage("teleport.cancelled-movement"));
                    if (plugin.getConfig().getBoolean("enable-sounds")) {
                        player.playSound(player.getLocation(),
                                Sound.valueOf(plugin.getConfig().getString("sounds.teleport-fail")),
                                1.0f, 1.0f);
                    }
                    cancelTeleport(uuid);
                    return;
                }

                if (timeLeft <= 0) {
                    // Teleport time
                    if (player.getWorld() != destination.getWorld()) {
                        // For a cross-world teleport the player is first moved to the target
                        // world's spawn and then to the exact destination.
                        player.teleport(destination.getWorld().getSpawnLocation());
                    }
                    player.teleport(destination);
                    player.sendMessage(plugin.getMessage("teleport.completed")
                            .replace("%home%", homeName));

                    if (plugin.getConfig().getBoolean("enable-sounds")) {
                        player.playSound(player.getLocation(),
                                Sound.valueOf(plugin.getConfig().getString("sounds.teleport-complete")),
                                1.0f, 1.0f);
                    }

                    // Set teleport cooldown
                    plugin.getCooldownManager().setCooldown(uuid, "teleport", plugin.getTeleportCooldown());
                    // Removes its own entry, then stops this runnable.
                    teleportTasks.remove(uuid);
                    cancel();
                    return;
                }

                // Show countdown
                if ("chat".equalsIgnoreCase(display)) {
                    // Send in chat (only first, last 3, and every 5s)
                    if (timeLeft == seconds || timeLeft <= 3 || timeLeft % 5 == 0) {
                        // With a 10-second delay, chat shows 10, 5, 3, 2 and 1.
                        String msg = plugin.getMessage("teleport.countdown-chat")
                                .replace("%time%", String.valueOf(timeLeft))
                                .replace("%home%", homeName);
                        player.sendMessage(msg);
                    }
                } else {
                    // Send as title
                    String title = plugin.getMessage("teleport.countdown-title")
                            .replace("%time%", String.valueOf(timeLeft))
                            .replace("%home%", homeName);
                    // Title timings are in ticks: fade in 5, stay 20, fade out 5.
                    player.sendTitle(title, "", 5, 20, 5);
                }

                // The tick sound plays every second in both modes, even on seconds that skip the
                // chat message.
                if (plugin.getConfig().getBoolean("enable-sounds")) {
                    player.playSound(player.getLocation(),
                            Sound.valueOf(plugin.getConfig().getString("sounds.teleport-start")),
                            1.0f, 1.0f);
                }

                timeLeft--;
            }
        };

        teleportTasks.put(uuid, task);
        // Delay 0 starts the first run on the next tick.
        task.runTaskTimer(plugin, 0L, 20L); // 20 ticks = 1 second
    }

    /**
     * Does nothing when the player has no pending teleport.
     */
    public void cancelTeleport(UUID uuid) {
        if (teleportTasks.containsKey(uuid)) {
            teleportTasks.get(uuid).cancel();
            teleportTasks.remove(uuid);
        }
    }

    public boolean isTeleporting(UUID uuid) {
        return teleportTasks.containsKey(uuid);
    }
}
