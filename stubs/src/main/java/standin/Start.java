// The stand-in's start: boots the mod, runs server and client at 20 ticks/s, reads the player's chat from stdin.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Paths;
import java.util.concurrent.LinkedBlockingQueue;

public final class Start {
    private static final String EOF = "\u0000EOF";

    private Start() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showDateTime", "true");
        System.setProperty("org.slf4j.simpleLogger.dateTimeFormat", "HH:mm:ss");
        Boot.start(Paths.get(""));
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String l; (l = in.readLine()) != null;) lines.add(l);
            } catch (Exception ignored) {
                // end of input
            }
            lines.add(EOF);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            for (String l; (l = lines.poll()) != null;) {
                if (l.equals(EOF) || l.trim().equals("stop")) {
                    Boot.stop();
                    System.exit(0);
                }
                if (!l.isBlank()) input(l.trim());
            }
            Boot.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
    }

    /** "/..." runs as Dev's command, anything else is Dev's chat. */
    private static void input(String line) {
        if (line.startsWith("/")) {
            Boot.command(line);
        } else {
            Boot.chat(line);
        }
    }
}
