package org.bukkit;

/**
 * Stand-in for Bukkit's Sound: only the sound names that config.yml uses.
 */
public enum Sound {
    ENTITY_PLAYER_LEVELUP,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_ITEM_BREAK,
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_ENDERMAN_TELEPORT,
    ENTITY_VILLAGER_NO
}
