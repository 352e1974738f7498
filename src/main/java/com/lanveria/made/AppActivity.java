package com.lanveria.made;

import android.app.Activity;
import android.os.Bundle;

import com.lanveria.app.common.IUnderControlDialog;
import com.lanveria.app.common.IUnderControlDialogMaster;
import com.lanveria.app.common.UnderControlDialogMasterImpl;
import com.lanveria.engine.EngineView;
import com.lanveria.engine.LuaEngine;

import java.io.File;

/**
 * The engine's activity: it holds the engine's GL view and the calls through which Java reads and
 * writes Lua's dictionary, calls Lua and runs work on the Lua thread.
 */
public class AppActivity extends Activity implements IUnderControlDialogMaster {
    /**
     * Set in onCreate. Static callers such as tasks, pay code and patch code reach the activity
     * through it, so they depend on onCreate having run.
     */
    public static AppActivity mActivity;
    public EngineView mGLView;
    /**
     * Static so the static sound calls can reach it. It is null until onCreate.
     */
    private static AppSound mSound;
    private final IUnderControlDialogMaster mDialogMaster = new UnderControlDialogMasterImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the view is built, so anything the view starts can already use mActivity.
        mActivity = this;
        mGLView = new EngineView(this);
        setContentView(mGLView);
        mSound = new AppSound();
    }

    /**
     * These calls read and write Lua's dictionary through LuaEngine. A group and key name one
     * value, e.g. patchUpdate/dir.
     */
    public static String dict_get_string(String group, String key) {
        return LuaEngine.dict_get_string(group, key);
    }

    public static int dict_get_int(String group, String key, int defaultValue) {
        return LuaEngine.dict_get_int(group, key, defaultValue);
    }

    public static void dict_set_string(String group, String key, String value) {
        LuaEngine.dict_set_string(group, key, value);
    }

    public static void dict_set_int(String group, String key, int value) {
        LuaEngine.dict_set_int(group, key, value);
    }

    public static void call_lua(String fn) {
        LuaEngine.call_lua(fn);
    }

    /**
     * Work from other threads that must touch Lua comes through here, e.g. AsyncTask results and
     * ApkMerge's answer.
     */
    public void runOnLuaThread(Runnable r) {
        LuaEngine.runOnLuaThread(r);
    }

    /** The folder for the game's pictures, ending with "/". */
    public String getImagePath() {
        File dir = new File(getExternalFilesDir(null), "images");
        // The folder is made on every call. When it already exists, mkdirs does nothing.
        dir.mkdirs();
        // Callers append file names directly, which is why the path ends with the slash.
        return dir.getAbsolutePath() + "/";
    }

    public static void preloadBackgroundMusic(String path) {
        mSound.preloadEffect(path);
    }

    public static void preloadEffect(String path) {
        mSound.preloadEffect(path);
    }

    public static int playEffect(String path, boolean loop) {
        return mSound.playEffect(path, loop);
    }

    @Override
    public void addUnderControlDialog(IUnderControlDialog dlg) {
        // Dialog bookkeeping is handed to mDialogMaster.
        mDialogMaster.addUnderControlDialog(dlg);
    }

    @Override
    public void dismissUnderControlDialog(IUnderControlDialog dlg) {
        mDialogMaster.dismissUnderControlDialog(dlg);
    }

    @Override
    public void dismissAllUnderControlDialogs() {
        mDialogMaster.dismissAllUnderControlDialogs();
    }
}
