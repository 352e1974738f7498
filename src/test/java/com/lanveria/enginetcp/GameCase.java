package com.lanveria.enginetcp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test that runs the game from the start with the host's part done by GameHost. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
    protected GameHost host;

    @Before
    public void startGame() throws Exception {
        // Each test gets a new host: fresh device state, a fresh server and a fresh Game. stopGame
        // ends the activities and stops the server.
        host = new GameHost();
    }

    @After
    public void stopGame() throws Exception {
        host.close();
    }
}
