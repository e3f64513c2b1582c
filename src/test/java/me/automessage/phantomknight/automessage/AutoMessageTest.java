/*
 * Runs the plugin end to end on the Server class in org.bukkit and checks the exact chat lines
 * that the console and players receive, along with the YAML files the plugin writes. Each test
 * first calls start, which can rewrite single lines of the bundled config.yml before loading and
 * enabling the plugin. After that, type feeds one console line and ticks advances the scheduler,
 * and both return and clear everything collected in out since the last call. As a result, each
 * assertion sees only its own step's output. Lines a player receives carry a "[Name] " prefix, and
 * console lines carry none.
 */
package me.automessage.phantomknight.automessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin on the stand-in server; the default TimeInterval of 30 s is 600 ticks.
 */
class AutoMessageTest {
    /**
     * These are broadcast lines as received: the prefix with its trailing colour code, then the
     * message, with each & code already turned into a section-sign code.
     */
    static final String WELCOME = "\u00a76[AutoMsg] \u00a7f\u00a7aWelcome to the server!";
    static final String RULES = "\u00a76[AutoMsg] \u00a7f\u00a7eRead the rules with \u00a7b/rules\u00a7e.";
    static final String OK = "\u00a7e[AutoMsg] \u00a7a";
    static final String ERROR = "\u00a7e[AutoMsg] \u00a7c";

    @TempDir
    File dir;
    File config;
    final List<String> out = new ArrayList<>();
    Server server;

    /** Each setting "Key: value" replaces that line of the default config.yml before the start. */
    void start(String... settings) throws Exception {
        config = new File(dir, "plugins/AutoMessage/config.yml");
        if (settings.length > 0) {
            String text = new String(getClass().getResourceAsStream("/config.yml").readAllBytes());
            for (String setting : settings) {
                // With (?m), ^ matches at each line start, so "MinPlayers: 2" replaces the whole
                // line beginning "MinPlayers:". The key is used as a regex as it stands, and only
                // unindented lines match.
                text = text.replaceAll("(?m)^" + setting.split(":")[0] + ":.*", setting);
            }
            // Writing the file before load means saveDefaultConfig finds it and keeps it instead
            // of copying the default over it.
            config.getParentFile().mkdirs();
            Files.writeString(config.toPath(), text);
        }
        server = new Server(dir, out::add);
        server.load();
    }

    /** What was received during n more ticks. */
    List<String> ticks(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
        }
        List<String> said = new ArrayList<>(out);
        out.clear();
        return said;
    }

    List<String> type(String line) {
        server.type(line);
        return ticks(0);
    }

    List<String> messagesOnDisk() {
        return YamlConfiguration.loadConfiguration(config).getStringList("Messages");
    }

    @Test
    void enableWritesFilesRegistersCommandAndBroadcasts() throws Exception {
        start();
        assertTrue(config.isFile());
        assertTrue(new File(dir, "plugins/AutoMessage/playerdata.yml").isFile());
        assertEquals(List.of(ERROR + "Unknown command!"), type("automsg nothing"));
        type("join Steve");
        // The broadcast task runs on the very first tick, and the console line comes before
        // Steve's.
        assertEquals(List.of(WELCOME, "[Steve] " + WELCOME), ticks(1));
    }

    @Test
    void sequentialBroadcastWaitsForPlayersAndWraps() throws Exception {
        start("MinPlayers: 2", "DisplayToConsole: false");
        type("join Steve");
        // The run at tick 1 is skipped with one player online. The next run is tick 601, the
        // single tick after Alex joins, and it still sends the first message, so a skipped run
        // does not advance the sequence.
        assertEquals(List.of(), ticks(600));
        type("join Alex");
        assertEquals(List.of("[Steve] " + WELCOME, "[Alex] " + WELCOME), ticks(1));
        assertEquals(List.of("[Steve] " + RULES, "[Alex] " + RULES), ticks(600));
        assertEquals(List.of("[Steve] " + WELCOME, "[Alex] " + WELCOME), ticks(600));
    }

    @Test
    void randomBroadcastPicksConfiguredMessages() throws Exception {
        start("RandomMessages: true");
        type("join Steve");
        Set<String> seen = new HashSet<>();
        // Each batch of 600 ticks holds exactly one run, and 20 runs make it unlikely that either
        // default message is never drawn.
        for (int i = 0; i < 20; i++) {
            List<String> said = ticks(600);
            assertEquals(List.of(said.get(0), "[Steve] " + said.get(0)), said);
            seen.add(said.get(0));
        }
        assertEquals(Set.of(WELCOME, RULES), seen);
    }

    @Test
    void toggleStopsAndRestoresPlayersBroadcasts() throws Exception {
        start();
        type("join Steve");
        // Not recorded by a broadcast yet
        assertEquals(List.of("[Steve] " + OK + "Messages toggled!"), type("sudo Steve automsg toggle"));
        assertTrue(Files.readString(new File(dir, "plugins/AutoMessage/playerdata.yml").toPath()).contains("enabled: false"));
        assertEquals(List.of(WELCOME), ticks(1));
        type("sudo Steve automsg toggle");
        // Runs fall on ticks 1 and 601. The first went to the console only but still moved the
        // sequence on, so the second sends the rules.
        assertEquals(List.of(RULES, "[Steve] " + RULES), ticks(600));
        type("sudo Steve automsg toggle");
        assertEquals(List.of(WELCOME), ticks(600));
        assertEquals(List.of(ERROR + "You must be a player to execute this command!"), type("automsg toggle"));
    }

    @Test
    void addJoinsWordsSavesAndBroadcasts() throws Exception {
        // With the console line turned off, said holds only Steve's lines, one per run.
        start("DisplayToConsole: false");
        type("join Steve");
        assertEquals(List.of("[Steve] " + ERROR + "You do not have permission to do this!"), type("sudo Steve automsg add Hi"));
        assertEquals(List.of(ERROR + "You must include the message!"), type("automsg add"));
        // The words after add are joined with spaces and stored with their & codes unchanged, as
        // the checks on disk below show.
        assertEquals(List.of(OK + "Message added successfully!"), type("automsg add &bGood night all"));
        type("automsg add Bye");
        assertEquals("&bGood night all", messagesOnDisk().get(2));
        assertEquals("Bye", messagesOnDisk().get(3));
        // Runs fall on ticks 1, 601, 1201 and 1801, so 1801 ticks give four broadcasts, one for
        // each of the four messages.
        List<String> said = ticks(1801);
        assertEquals("[Steve] \u00a76[AutoMsg] \u00a7f\u00a7bGood night all", said.get(2));
        assertEquals("[Steve] \u00a76[AutoMsg] \u00a7fBye", said.get(3));
    }

    @Test
    void removeDropsNthMessageOrAnswersError() throws Exception {
        start();
        String error = ERROR + "Argument was either not an integer or line number does not exist!";
        String before = Files.readString(config.toPath());
        // Indexes start at 1. With two messages, 3 is out of range, and "remove 1" below drops the
        // welcome.
        assertEquals(List.of(error), type("automsg remove 3"));
        assertEquals(List.of(error), type("automsg remove x"));
        assertEquals(before, Files.readString(config.toPath()));
        assertEquals(List.of(OK + "Message removed successfully!"), type("automsg remove 1"));
        assertEquals(List.of("&eRead the rules with &b/rules&e."), messagesOnDisk());
        type("join Steve");
        assertEquals(List.of(RULES, "[Steve] " + RULES), ticks(1));
    }

    @Test
    void reloadAppliesEditsAndRestoresConfig() throws Exception {
        start();
        type("join Steve");
        assertEquals(List.of("[Steve] " + ERROR + "You do not have permission to do this!"), type("sudo Steve automsg reload"));
        Files.writeString(config.toPath(), Files.readString(config.toPath())
                .replace("&6[AutoMsg]", "&6[News]").replace("toggleable: true", "toggleable: false"));
        assertEquals(List.of(OK + "Configurations reloaded successfully!"), type("automsg reload"));
        assertEquals(List.of("[Steve] " + ERROR + "This command has been disabled!"), type("sudo Steve automsg toggle"));
        // Index 0 is the console line and index 1 is Steve's.
        assertEquals("[Steve] \u00a76[News] \u00a7f\u00a7aWelcome to the server!", ticks(1).get(1));
        assertTrue(config.delete());
        // Even with config.yml deleted, this reload leaves toggle working again, as it was before
        // the edit.
        type("automsg reload");
        assertEquals(List.of("[Steve] " + OK + "Messages toggled!"), type("sudo Steve automsg toggle"));
    }
}
