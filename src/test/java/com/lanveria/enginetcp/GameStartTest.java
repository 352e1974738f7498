package com.lanveria.enginetcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lanveria.engine.LuaEngine;
import com.telrinor.threecardpokeren_IN.R;

import org.junit.Test;

public class GameStartTest extends GameCase {

    @Test
    public void timerFiresWithItsIdUnlessStopped() throws Exception {
        host.set("SystemTimer", "Id", "7");
        host.set("SystemTimer", "Time", "500");
        host.call("StartSystemTimer");
        host.waitFor(1000);
        // The 500 ms timer fires within the 1000 ms wait, and its result carries the Id 7 set
        // above.
        assertEquals("{\"Id\":7}", host.result("SystemTimer"));

        LuaEngine.reset();
        host.call("StartSystemTimer");
        host.call("StopSystemTimer");
        // Six times the timer's 500 ms, so a timer that still ran would have fired by now.
        host.waitFor(3000);
        assertNull(host.get("SystemTimer", "CallResult"));
    }

    @Test
    public void closeStartScreenRemovesIt() {
        assertNotNull(host.game.findViewById(R.id.startImg));
        host.call("CloseStartScreen");
        assertNull(host.game.findViewById(R.id.startImg));
    }

    @Test
    public void unknownOrEmptyMethodDoesNothing() {
        host.call("noSuchMethod");
        host.call("");
        // Neither an unknown nor an empty name reaches the engine.
        assertEquals(0, LuaEngine.calls.size());
    }
}
