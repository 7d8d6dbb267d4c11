package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration, reading and writing with SnakeYAML. Nested maps become
 * sections, and maps tagged "==: org.bukkit.Location" become Locations.
 */
public class YamlConfiguration extends FileConfiguration {

    /**
     * A file that cannot be read gives an empty configuration, as on a server.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // Malformed YAML throws from here, unlike Bukkit, which logs it and returns an empty
            // configuration.
            if (new Yaml().load(Files.readString(file.toPath())) instanceof Map<?, ?> map) {
                read(config, map);
            }
        } catch (IOException e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    private static void read(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Any map with a == key becomes a Location here, whatever class it names, while Bukkit
            // picks the registered class.
            if (value instanceof Map<?, ?> child && child.containsKey("==")) {
                value = Location.deserialize(child);
            } else if (value instanceof Map<?, ?> child) {
                ConfigurationSection sub = new ConfigurationSection();
                read(sub, child);
                value = sub;
            }
            section.set(String.valueOf(entry.getKey()), value);
        }
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(write(this)));
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            if (value instanceof ConfigurationSection child) {
                value = write(child);
            } else if (value instanceof Location location) {
                value = location.serialize();
            }
            map.put(key, value);
        }
        return map;
    }
}
