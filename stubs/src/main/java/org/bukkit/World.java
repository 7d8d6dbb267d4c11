package org.bukkit;

/**
 * Stand-in for a Bukkit world: a name, an environment and a spawn point. The stand-in Server holds
 * one instance per name, so worlds can be compared by reference as on a server.
 */
public class World {
    private final String name;
    private final Environment environment;
    private final Location spawn;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.spawn = new Location(this, 0, 64, 0);
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Location getSpawnLocation() {
        return spawn;
    }

    public enum Environment {
        NORMAL, NETHER, THE_END
    }
}
