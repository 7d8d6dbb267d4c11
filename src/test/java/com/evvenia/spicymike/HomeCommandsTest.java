package com.evvenia.spicymike;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class HomeCommandsTest extends ServerTest {

    @Test
    void enableWritesTheDataFiles() {
        // onEnable must leave all three data files on disk, since other tests read homes.yml and
        // config.yml straight from the folder.
        for (String name : new String[] {"config.yml", "messages.yml", "homes.yml"}) {
            assertTrue(new File(dir, "plugins/EvveNia/" + name).isFile(), name);
        }
    }

    @Test
    void sethomeSavesToHomesYmlThenTheCooldownRefusesTheNext() throws Exception {
        // Base is stored as base, so names are lower-cased; the YAML check expects the Location
        // map under homes, the player's UUID and the home name, its keys six spaces deep.
        String out = run("join Steve", "move Steve world 12.345 70 -3", "Steve /sethome Base");
        assertTrue(out.contains("[Steve] Home base set.") && out.contains("[Steve sound] ENTITY_PLAYER_LEVELUP"), out);
        String homes = dataFile("homes.yml");
        assertTrue(homes.contains("base:\n      ==: org.bukkit.Location\n      world: world\n      x: 12.345"), homes);
        // With the default cooldown left in place, a second /sethome straight after the first is
        // refused.
        assertTrue(run("Steve /sethome other").contains("before changing your homes again."));
        assertTrue(run("/sethome other").contains("[console] Only players can use this command."));
    }

    @Test
    void sethomeRefusesAtTheLimitAnExistingNameAndADisabledDimension() {
        plugin.getConfig().set("home-modification-cooldown", 0);
        // The limit of 1 is filled by home a, yet /sethome a reports the duplicate name rather
        // than the limit, so the name check comes first.
        run("join Steve", "/setmaxhome 1", "Steve /sethome a");
        assertTrue(run("Steve /sethome a").contains("You already have a home named a."));
        assertTrue(run("Steve /sethome b").contains("You have reached your limit of 1 homes."));
        assertTrue(run("op Steve", "Steve /sethome b").contains("Home b set."), "ops have no limit");
        // A dot would start a nested section in the dotted configuration path, so such names get
        // the usage line.
        assertTrue(run("Steve /sethome c.d").contains("[Steve] Usage: /sethome <name> (no dots)"));
        // The nether is turned off and the op Steve moved there, so the dimension check refuses
        // even a player without a home limit.
        run("/toggledimension nether", "move Steve world_nether 1 2 3");
        assertTrue(run("Steve /sethome c").contains("Homes cannot be set in the nether."));
    }

    @Test
    void homeCountsDownTeleportsAndThenCoolsDown() {
        // The home is at the spawn of world (0, 64, 0), where join places players; moving away
        // afterwards makes the teleport visible.
        run("join Steve", "Steve /sethome base", "move Steve world 40 70 40");
        // Five seconds are 100 ticks at 20 a second, so after wait 100 the titles 5 down to 1 have
        // shown but the teleport comes only within the next 20 ticks.
        String out = run("Steve /home", "wait 100");
        assertTrue(out.contains("[Steve] Teleporting to base in 5 seconds. Do not move!"), out);
        assertTrue(out.contains("[Steve title] 5") && out.contains("[Steve title] 1"), out);
        assertFalse(out.contains("teleport]"), "teleported before the countdown ended");
        out = run("wait 20");
        assertTrue(out.contains("[Steve teleport] world 0.0 64.0 0.0") && out.contains("[Steve] Welcome to base."), out);
        assertTrue(run("Steve /home base").contains("before teleporting home again."));
    }

    @Test
    void movingCancelsTheTeleportAndAnotherWorldIsReachedThroughItsSpawn() {
        // The one-block step after 30 ticks falls inside the countdown, and the long wait then
        // proves no teleport follows.
        run("join Steve", "move Steve world_nether 5 6 7", "Steve /sethome nether", "Steve /home nether", "wait 30",
                "move Steve world_nether 6 6 7");
        String out = run("wait 200");
        assertTrue(out.contains("[Steve] Teleport cancelled: you moved."), out);
        assertFalse(out.contains("teleport]"), out);
        // From another world the nether home is reached in two steps: that world's spawn at (0,
        // 64, 0) first, then the stored point.
        out = run("move Steve world 0 0 0", "Steve /home nether", "wait 120");
        assertTrue(out.contains("[Steve teleport] world_nether 0.0 64.0 0.0") && out.contains("[Steve teleport] world_nether 5.0 6.0 7.0"), out);
    }

    @Test
    void homesListsTheSendersHomes() {
        assertTrue(run("join Steve", "Steve /homes").contains("[Steve] You have no homes."));
        String out = run("move Steve world_the_end 12.345 70 -3", "Steve /sethome base", "Steve /homes");
        // Coordinates show one decimal, so 12.345 appears as 12.3, and world_the_end is named end.
        assertTrue(out.contains("[Steve] Homes of Steve:") && out.contains("[Steve] base: 12.3, 70.0, -3.0 (end)"), out);
    }

    @Test
    void seehomesListsAnOnlinePlayersHomesForOpsOnly() {
        run("join Steve", "join Alex", "Steve /sethome base");
        assertTrue(run("Alex /seehomes Steve").contains("[Alex] You do not have permission to do that."));
        // Lower-case steve still finds Steve, while the heading uses the player's own name.
        String out = run("op Alex", "Alex /seehomes steve");
        assertTrue(out.contains("[Alex] Homes of Steve:") && out.contains("[Alex] base: 0.0, 64.0, 0.0"), out);
        assertTrue(run("Alex /seehomes Alex").contains("[Alex] Alex has no homes."));
        // After quit, Steve is gone from the online players, so his stored homes cannot be listed.
        assertTrue(run("quit Steve", "Alex /seehomes Steve").contains("[Alex] Player Steve is not online."));
    }

    @Test
    void setmaxhomeWritesTheLimitToConfigYml() throws Exception {
        assertTrue(run("/setmaxhome 5").contains("[console] Players may now have 5 homes."));
        assertTrue(dataFile("config.yml").contains("default-max-homes: 5"));
        assertTrue(run("/setmaxhome many").contains("[console] That is not a whole number."));
        assertTrue(run("join Steve", "Steve /setmaxhome 9").contains("You do not have permission"));
    }

    @Test
    void toggledimensionFlipsADimensionInConfigYml() throws Exception {
        // Nether with a capital is accepted; the first toggle writes false, the second flips it
        // back.
        assertTrue(run("/toggledimension Nether").contains("[console] Homes in the nether are now disabled."));
        assertTrue(dataFile("config.yml").contains("nether: false"));
        assertTrue(run("/toggledimension nether").contains("Homes in the nether are now enabled."));
        assertTrue(run("/toggledimension moon").contains("Unknown dimension"));
    }

    @Test
    void delhomeRemovesTheHome() throws Exception {
        plugin.getConfig().set("home-modification-cooldown", 0);
        run("join Steve", "Steve /sethome base");
        // BASE finds base, so delhome lower-cases the name as well.
        String out = run("Steve /delhome BASE");
        assertTrue(out.contains("[Steve] Home base deleted.") && out.contains("[Steve sound] ENTITY_ITEM_BREAK"), out);
        assertFalse(dataFile("homes.yml").contains("base"));
        assertTrue(run("Steve /delhome base").contains("You have no home named base."));
    }

    @Test
    void admindelhomeRemovesAnotherPlayersHomeWithoutACooldown() throws Exception {
        plugin.getConfig().set("home-modification-cooldown", 0);
        run("join Steve", "Steve /sethome base");
        assertTrue(run("/admindelhome Steve base").contains("[console] Deleted home base of Steve."));
        assertFalse(dataFile("homes.yml").contains("base"));
        assertTrue(run("/admindelhome Steve base").contains("Steve has no home named base."));
        assertTrue(run("Steve /admindelhome Steve base").contains("You do not have permission"));
    }

    @Test
    void renamehomeMovesTheLocationToTheNewName() throws Exception {
        plugin.getConfig().set("home-modification-cooldown", 0);
        // mine is set at (1, 2, 3) so it is a second home; renaming onto it is refused, and Farm
        // is stored as farm with base's location (0, 64, 0).
        run("join Steve", "Steve /sethome base", "move Steve world 1 2 3", "Steve /sethome mine");
        assertTrue(run("Steve /renamehome base mine").contains("You already have a home named mine."));
        assertTrue(run("Steve /renamehome base my.farm").contains("Usage: /renamehome"));
        assertTrue(run("Steve /renamehome base Farm").contains("[Steve] Home base renamed to farm."));
        String homes = dataFile("homes.yml");
        assertTrue(homes.contains("farm:") && !homes.contains("base:"), homes);
        assertTrue(run("Steve /homes").contains("farm: 0.0, 64.0, 0.0"));
    }

    @Test
    void tabCompletionOffersWhatMatchesTheTypedText() {
        plugin.getConfig().set("home-modification-cooldown", 0);
        run("join Steve", "join Sam", "join Alex", "Steve /sethome base", "Steve /sethome barn", "Steve /sethome mine");
        // ba matches barn and base but not mine, sorted; the newline shows no further entry
        // follows.
        assertTrue(run("tab Steve /home ba").contains("[Steve tab] barn base\n"));
        assertTrue(run("tab Steve /seehomes s").contains("[Steve tab] Sam Steve\n"));
        // The trailing space leaves an empty argument, which every dimension name starts with, so
        // all three come back alphabetically.
        assertTrue(run("tab Steve /toggledimension ").contains("[Steve tab] end nether overworld\n"));
        // The console can complete another player's homes, naming that player in lower case.
        assertTrue(run("tab /admindelhome steve m").contains("[console tab] mine\n"));
    }

    @Test
    void homesAreReadBackAfterDisableAndEnable() throws Exception {
        run("join Steve", "Steve /sethome base");
        // A new Server and plug-in over the same folder mean the home can only come from
        // homes.yml, read back with its world found by name.
        server.stop();
        start();
        String out = run("join Steve", "move Steve world 9 9 9", "Steve /home base", "wait 120");
        assertTrue(out.contains("[Steve teleport] world 0.0 64.0 0.0"), out);
    }
}
