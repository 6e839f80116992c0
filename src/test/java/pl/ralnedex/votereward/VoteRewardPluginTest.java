/*
 * Checks the plugin built into target/classes end to end. Before each test a VoteApi listens on a
 * free local port and a Server in a temporary folder loads the plugin, whose config.yml is then
 * pointed at that port. Tests send console lines through type, which waits for the expected
 * output, and then inspect the shared output buffer and files; stop shuts both down.
 */
package pl.ralnedex.votereward;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import standin.Server;
import standin.VoteApi;

class VoteRewardPluginTest {

    @TempDir
    Path folder;
    /**
     * Collects everything the server prints, including log records, because Server redirects
     * System.err here before it adds its console handler.
     */
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    Server server;
    HttpServer api;

    @BeforeEach
    void start() throws Exception {
        // Port 0 makes the system pick a free port, which is read back from getAddress when the
        // config is edited.
        api = VoteApi.start(0, folder.resolve("votes.txt"));
        server = new Server(folder.toFile(), new PrintStream(out, true, UTF_8));
        server.load(new File("target/classes"));
        edit("https://serwery-minecrafta.pl", "http://127.0.0.1:" + api.getAddress().getPort());
    }

    @AfterEach
    void stop() {
        server.console("stop");
        api.stop(0);
    }

    void edit(String text, String replacement) throws IOException {
        Path config = folder.resolve("plugins/VoteReward/config.yml");
        Files.writeString(config, Files.readString(config).replace(text, replacement));
    }

    String type(String line, String text) throws InterruptedException {
        // Only output after this offset counts, so text from earlier steps cannot satisfy the
        // wait.
        int from = out.toString(UTF_8).length();
        server.console(line);
        String said = "";
        // Polls up to 100 times at 50 ms, about 5 seconds, because commands run on other threads.
        for (int i = 0; i < 100 && !said.contains(text); i++) {
            Thread.sleep(50);
            said = out.toString(UTF_8).substring(from);
        }
        assertTrue(said.contains(text), said);
        return said;
    }

    @Test
    void loadsAndReloadsForTheConsoleAndOps() throws Exception {
        assertTrue(out.toString(UTF_8).contains("[INFO] [VoteReward] Serwery-Minecrafta"));
        type("odbierzmc", "[to console] §cTylko gracz może odebrać nagrodę!");
        type("Steve: odbierzmc reload", "[to Steve] §cNie masz uprawnień");
        type("Steve: odbierzmc", "Zagłosuj");
        edit("mc.example.pl", "mc.edited.pl");
        // op is queued on the same single server thread as the next command, so it takes effect
        // first.
        server.console("op Steve");
        type("Steve: odbierzmc reload", "przeładowana");
        type("Steve: odbierzmc", "§6mc.edited.pl §7");
    }

    @Test
    void votedPlayerIsRewardedOnceADay() throws Exception {
        // Lines take the form IP NAME, matching what VoteApi builds from the query.
        Files.writeString(folder.resolve("votes.txt"), "mc.example.pl Steve\n");
        assertTrue(type("Steve: odbierzmc", "[to Steve] §aDziękujemy").contains("[to console] Ran: give Steve diamond 1"));
        String user = Files.readString(folder.resolve("plugins/VoteReward/user/Steve.yml"));
        assertTrue(user.matches("data:\\W+name: Steve\\W+lastRewarded: \\d+\\W*"), user);
        assertFalse(type("Steve: odbierzmc", "§cOdebrałeś już dzisiaj").contains("Sprawdzanie"));
    }

    @Test
    void noVoteOrNoApiGivesNoReward() throws Exception {
        type("Alex: odbierzmc", "§cNie znaleziono Twojego głosu.\n[to Alex] §7Zagłosuj na serwer §6mc.example.pl");
        api.stop(0);
        assertTrue(type("Alex: odbierzmc", "[WARNING] [VoteReward] Błąd połączenia z API").contains("§cBłąd"));
        assertFalse(out.toString(UTF_8).contains("Ran: give"));
    }
}
