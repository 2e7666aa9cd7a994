/*
 * Runs the whole game on MicroEmulator's headless phone against a local ServerSocket in the
 * server's place. A temporary JAD names the socket URL, the Game MIDlet connects, and the test
 * writes two server lines and waits for the actors to appear. It then presses a key and reads the
 * line the game sends back.
 */
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void gameConnectsAppliesServerLinesAndSends() throws Exception {
        // Port 0 lets the system pick a free port, which the JAD then names; try-with-resources
        // closes the server socket even when an assertion fails.
        try (ServerSocket server = new ServerSocket(0)) {
            File jad = File.createTempFile("game", ".jad");
            try (FileWriter out = new FileWriter(jad)) {
                out.write("MIDlet-1: Game,,Game\nGame-Server: socket://localhost:" + server.getLocalPort() + "\n");
            }
            TestWorld.phone("--propertiesjad", jad.getPath(), "--appclassloader", "system", "Game").initMIDlet(true);
            // accept blocks until the game opens its connection.
            Socket client = server.accept();
            PrintWriter toGame = new PrintWriter(client.getOutputStream(), true);
            toGame.println("1 7 1 1 10 10 Hero - - 0 0 0 0 0 101 0 0 0 0");
            toGame.println("6 501 0 1 228 50 1");
            // Polls up to 50 times with 100 ms sleeps, about 5 seconds, for three visible actors,
            // instead of assuming the lines are applied at once.
            for (int n = 0; n < 50 && EntityUtil.visibleActors.size() < 3; n++)
                Thread.sleep(100);
            assertEquals(7, Player.localActor.id);
            assertTrue(EntityUtil.visibleActors.contains(GameMap.findMonster(501).actor));

            GameView view = (GameView) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            view.keyPressed('5');
            BufferedReader fromGame = new BufferedReader(new InputStreamReader(client.getInputStream()));
            // readLine blocks until the game writes a whole line, so a missing reply hangs the
            // test rather than failing it.
            assertEquals("12 1", fromGame.readLine());
        }
    }
}
