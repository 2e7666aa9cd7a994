// Stand-in for the game server, which is not part of this project: run it with
// `java stubs/GameServer.java PORT [FILE]`. It listens on localhost, takes one client, sends
// each line of FILE and then each line typed on standard input, and prints each line the
// client sends.
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GameServer {
    public static void main(String[] args) throws Exception {
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
        System.out.println("waiting on port " + args[0]);
        Socket client = server.accept();
        PrintWriter out = new PrintWriter(client.getOutputStream(), true, StandardCharsets.UTF_8);
        if (args.length > 1) {
            try (BufferedReader file = new BufferedReader(new FileReader(args[1], StandardCharsets.UTF_8))) {
                file.lines().forEach(out::println);
            }
        }
        Thread typed = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(out::println));
        typed.setDaemon(true);
        typed.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;)
            System.out.println(line);
    }
}
