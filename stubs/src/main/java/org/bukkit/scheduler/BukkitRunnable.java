package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's BukkitRunnable: a task that the stand-in Server's scheduler runs on its
 * ticks.
 */
public abstract class BukkitRunnable implements Runnable {
    private Server server;

    /**
     * Runs first after the delay in ticks (at least one), then every period ticks.
     */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        server = plugin.getServer();
        server.schedule(this, delay, period);
    }

    public void cancel() {
        if (server != null) {
            server.cancel(this);
        }
    }
}
