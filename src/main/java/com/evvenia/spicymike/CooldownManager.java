/*
 * Keeps per-player cooldowns as absolute expiry times in milliseconds, keyed by player UUID and
 * then by a free-form type string. setCooldown stores the expiry, and the other methods compare it
 * with the current clock. Expired entries are kept, not removed, so they simply read as no
 * cooldown.
 */
package com.evvenia.spicymike;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CooldownManager {

    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    public void setCooldown(UUID playerId, String type, int seconds) {
        cooldowns.putIfAbsent(playerId, new HashMap<>());
        // Multiplying by 1000L makes the product a long, so large second counts don't overflow int
        // arithmetic.
        cooldowns.get(playerId).put(type, System.currentTimeMillis() + (seconds * 1000L));
    }

    public boolean hasCooldown(UUID playerId, String type) {
        if (!cooldowns.containsKey(playerId) || !cooldowns.get(playerId).containsKey(type)) {
            return false;
        }
        long expiry = cooldowns.get(playerId).get(type);
        return System.currentTimeMillis() < expiry;
    }

    public long getRemainingCooldown(UUID playerId, String type) {
        if (!hasCooldown(playerId, type)) {
            return 0;
        }
        // Only reached while the cooldown is active, so the difference is positive and the result
        // is at least 1. Integer division truncates, so 2500 ms left gives 2 + 1 = 3 seconds, and
        // exactly 2000 ms also gives 3.
        return (cooldowns.get(playerId).get(type) - System.currentTimeMillis()) / 1000 + 1;
    }

    public void removeCooldown(UUID playerId, String type) {
        if (cooldowns.containsKey(playerId)) {
            cooldowns.get(playerId).remove(type);
        }
    }
}
