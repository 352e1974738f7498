package com.lanveria.enginetcp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -q -B test -Dtest=GameLauncher -Dlua=examples/start.lua runs the game and plays
 * the script's Lua side, one line at a time (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void run() throws Exception {
        GameHost host = new GameHost();
        System.out.println("server " + host.server.baseUrl() + " folder " + host.server.folder);
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("lua")), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    System.out.println("> " + line);
                }
                host.run(line);
            }
        } finally {
            host.close();
        }
    }
}
