/*
 * Plays the button click effect by handing a fixed audio asset path to AppActivity.playEffect.
 */
package com.lanveria.entity.feedback.util;

import com.lanveria.made.AppActivity;

public class SoundPlayUtil {
    private static final String BTN_PRESSED_SOUND_PATH = "audio/ogg/audio_button_click.ogg";
    
    /**
     * 按钮按压音效
     */
    public static final void btnPressedSound() {
        AppActivity.playEffect(BTN_PRESSED_SOUND_PATH, false);
    }
    
}
