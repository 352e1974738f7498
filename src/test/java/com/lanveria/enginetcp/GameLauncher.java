package com.lanveria.enginetcp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: mvn -q -B test -Dtest=GameLauncher -Dlua=examples/start.lua runs the game and plays
 * the script's Lua side, one line at a time (see README). The server starts with the files under
 * examples/files. It runs with real (native) graphics, which the camera's pictures need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {
    @Test
    public void run() throws Exception {
        GameHost host = new GameHost();
        // The server's data: the files under examples/files.
        File[] files = new File("examples/files").listFiles();
        // listFiles gives null when examples/files is missing or unreadable, and the server then
        // starts with no files.
        for (File file : files == null ? new File[0] : files) {
            Files.copy(file.toPath(), host.server.file(file.getName()).toPath());
        }
        System.out.println("server " + host.server.baseUrl() + " folder " + host.server.folder);
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("lua")), StandardCharsets.UTF_8)) {
                // Blank and # lines are not echoed, but every line still goes to host.run.
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    System.out.println("> " + line);
                }
                host.run(line);
            }
        } finally {
            // Closed in finally, so the host shuts down even when a script line throws.
            host.close();
        }
    }
}
