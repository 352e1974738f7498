/*
 * Stand-in for the engine's GL view (the engine is not part of this project): a plain view that
 * fills the game window, anchors popups and takes the keys that other views hand back to it.
 */
package com.lanveria.engine;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

public class EngineView extends View {
    public EngineView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("engine key " + keyCode);
        return true;
    }
}
