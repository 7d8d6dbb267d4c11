package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Stand-in for a player on the stand-in Server. The UUID follows from the name, as for offline-mode
 * players, so the same name finds its homes after a restart. Ops have every permission, others
 * none. What the player is shown is printed by the server.
 */
public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private Location location;
    private boolean online = true;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * A copy, as on a server: it does not move with the player.
     */
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String permission) {
        return isOp();
    }

    @Override
    public void sendMessage(String message) {
        server.show(name, message);
    }

    /**
     * Also used by the server's "move" line, which prints nothing.
     */
    public void moveTo(Location destination) {
        location = destination;
    }

    public void teleport(Location destination) {
        moveTo(destination);
        server.show(name + " teleport", destination.toString());
    }

    public void playSound(Location where, Sound sound, float volume, float pitch) {
        server.show(name + " sound", sound.name());
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        server.show(name + " title", title);
    }
}
