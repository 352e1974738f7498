/*
 * Plays short sound effects from file paths through an Android SoundPool. loadEffect turns a path
 * into a pool sound ID and caches it. playEffect either plays a cached ID at once or loads the
 * file and records an autoplay request, which soundLoadComplete carries out when the pool's load
 * listener fires. Stop, pause, resume, preload, end and Release queue work on the single worker
 * thread, while loadEffect, playEffect and the volume methods run on the caller's thread. Three
 * maps hold the shared state: path to sound ID, sound ID to its latest stream ID, and sound ID to
 * its pending autoplay type.
 */
package com.lanveria.made;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single worker thread runs queued tasks one at a time in submission order. Every task can rely
 * on the work queued before it; the constructor's initData is done before any.
 */
public class AppSound {
    private static final String TAG = "AppSound";
    /**
     * Passed to SoundPool as the limit on streams that can play at once.
     */
    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 5;
    private static final float SOUND_RATE = 1.0f;
    private static final int SOUND_PRIORITY = 1;
    private static final int SOUND_QUALITY = 5;
    
    /**
     * Marks a failed load; SoundPool itself reports failure as 0, which createSoundIdFromAsset
     * maps to this value.
     */
    private final int INVALID_SOUND_ID = -1;
    /**
     * Stored for a sound that is loaded but never played, so the stop, pause and resume tasks skip
     * it.
     */
    private final int INVALID_STREAM_ID = -1;

    private SoundPool mSoundPool;
    /**
     * Kept in 0..1 by setEffectsVolume and reset to 0.5 by initData; only streams started
     * afterwards use the new values.
     */
    private float mLeftVolume;
    private float mRightVolume;

    // <sid,streamId>
    private ConcurrentHashMap<Integer, Integer> mSoundIdStreamIdMap;
    // <sid,play type: 1 play once, 2 loop>
    private ConcurrentHashMap<Integer, Integer> mAutoplaySoundIDMap;
    /**
     * Lets loadEffect load each path once; a failed load is not stored, so the next call tries
     * again.
     */
    private ConcurrentHashMap<String, Integer> mPathSoundIDMap;

    private Context mContext;

    /**
     * The only method used is execute, so tasks run one after another in the order they were
     * queued.
     */
    private ExecutorService mExecutorService = Executors
            .newSingleThreadScheduledExecutor();

    public AppSound() {
        // The pool and maps are built here, so calls from the caller's thread find them too.
        initData();
    }

    /**
     * Returns at once. A task that calls this from the worker queues behind every task already
     * waiting.
     */
    void RunOnThread(Runnable r) {
        mExecutorService.execute(r);
    }

    /**
     * A new sound gets INVALID_STREAM_ID as its stream so later lookups see it as loaded but not
     * playing.
     */
    public int loadEffect(String filePath) {
        int sid = INVALID_SOUND_ID;
        if (mPathSoundIDMap.get(filePath) != null) {
            sid = mPathSoundIDMap.get(filePath);
        } else {
            sid = createSoundIdFromAsset(filePath);
            if (sid != INVALID_SOUND_ID) {
                mSoundIdStreamIdMap.put(sid, INVALID_STREAM_ID);
                mPathSoundIDMap.put(filePath, sid);
            }
        }
        return sid;
    }

    /**
     * The returned ID is discarded; a later playEffect finds it in the cache once this task has
     * run.
     */
    public void preloadEffect(final String filePath) {
        RunOnThread(new Runnable() {
            public void run() {
                loadEffect(filePath);
            }
        });
    }

    public void unloadEffect(final String filePath) {
    }

    /**
     * Loop count -1 repeats forever and 0 plays once. For example, the first call for a new path
     * returns its new ID and stores autoplay type 1, or 2 when looping. A second call stops the
     * stream the first one started and plays again.
     */
    public synchronized int playEffect(String filePath, boolean loop) {
        int sid = INVALID_SOUND_ID;
        Integer preSid = mPathSoundIDMap.get(filePath);
        if (preSid != null) {
            sid = preSid;
            // stop the stream previously started for this sound before replaying
            Integer preStreamId = mSoundIdStreamIdMap.get(sid);
            if (preStreamId != null && preStreamId != INVALID_STREAM_ID) {
                mSoundPool.stop(preStreamId);
            }
            int streamId = mSoundPool.play(sid, mLeftVolume, mRightVolume,
                    SOUND_PRIORITY, loop ? -1 : 0, SOUND_RATE);
            // Overwrites the previous stream so later stop, pause and resume calls act on the
            // newest one.
            mSoundIdStreamIdMap.put(sid, streamId);
        } else {
            // The sound is not known yet. Playback starts from soundLoadComplete once the load
            // callback arrives; both are synchronized, so it finds the entry stored below.
            sid = loadEffect(filePath);
            if (sid == INVALID_SOUND_ID) {
                return INVALID_SOUND_ID;
            }
            // played once loading completes, see soundLoadComplete
            mAutoplaySoundIDMap.put(sid, loop ? 2 : 1);
        }
        return sid;
    }

    /**
     * Acts only when a real stream was recorded; the stream entry stays in place after stopping.
     */
    public void stopStream(final int sid) {
        RunOnThread(new Runnable() {
            public void run() {
                Integer streamId = mSoundIdStreamIdMap.get(sid);
                if (streamId != null && streamId != INVALID_STREAM_ID) {
                    mSoundPool.stop(streamId);
                    mPathSoundIDMap.remove(sid);
                    mAutoplaySoundIDMap.remove(sid);
                }
            }
        });
    }

    public void stopEffect(final int sid) {
        RunOnThread(new Runnable() {
            public void run() {
                // stopStream queues its own task, so the stop runs after any tasks queued before
                // it.
                stopStream(sid);
            }
        });
    }

    /**
     * Looks the stream up when the task runs, not when it is queued.
     */
    public void pauseEffect(final int sid) {
        RunOnThread(new Runnable() {
            public void run() {
                Integer streamId = mSoundIdStreamIdMap.get(sid);
                if (streamId != null && streamId != INVALID_STREAM_ID) {
                    mSoundPool.pause(streamId);
                    mPathSoundIDMap.remove(sid);
                }
            }
        });
    }

    public void resumeEffect(final int sid) {
        RunOnThread(new Runnable() {
            public void run() {
                Integer streamId = mSoundIdStreamIdMap.get(sid);
                if (streamId != null && streamId != INVALID_STREAM_ID) {
                    mSoundPool.resume(streamId);
                    mPathSoundIDMap.remove(sid);
                }
            }
        });
    }

    /**
     * The queued task only queues one pause task per sound, so the pauses run after it finishes.
     */
    public void pauseAllEffects() {
        RunOnThread(new Runnable() {
            public void run() {
                pauseOrResumeAllEffects(true);
            }
        });
    }

    public void resumeAllEffects() {
        RunOnThread(new Runnable() {
            public void run() {
                pauseOrResumeAllEffects(false);
            }
        });
    }

    public void stopAllEffects() {
        RunOnThread(new Runnable() {
            public void run() {
                @SuppressWarnings("rawtypes")
                Iterator iter = mSoundIdStreamIdMap.entrySet().iterator();
                while (iter.hasNext()) {
                    @SuppressWarnings("unchecked")
                    Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) iter
                            .next();
                    int key = entry.getKey();
                    // Each stopStream call only queues a task. The streams are stopped after this
                    // loop ends, in key order.
                    stopStream(key);
                }
            }
        });
    }

    /**
     * Both channels are always set together, so this returns the last value set; for example,
     * setEffectsVolume(1.7) makes it 1.0.
     */
    public float getEffectsVolume() {
        return (mLeftVolume + mRightVolume) / 2;
    }

    public void setEffectsVolume(float volume) {
        if (volume < 0.0f) {
            volume = 0.0f;
        }
        if (volume > 1.0f) {
            volume = 1.0f;
        }
        mLeftVolume = volume;
        mRightVolume = volume;
    }

    /**
     * Because it runs on the worker, it follows every task queued earlier. Afterwards the object
     * is usable again with a new pool, empty maps and volume 0.5.
     */
    public void end() {
        RunOnThread(new Runnable() {
            public void run() {
                mSoundPool.release();

                mPathSoundIDMap.clear();
                mSoundIdStreamIdMap.clear();
                mAutoplaySoundIDMap.clear();

                initData();
            }
        });
    }

    /**
     * Unlike end, this does not call initData, so the released pool stays in mSoundPool.
     */
    public void Release() {
        RunOnThread(new Runnable() {
            public void run() {
                mSoundPool.release();

                mPathSoundIDMap.clear();
                mSoundIdStreamIdMap.clear();
                mAutoplaySoundIDMap.clear();
            }
        });
    }

    /**
     * Passes the string to SoundPool.load as a file path. The returned ID is valid at once, but
     * the sound can only play after the load-complete callback.
     */
    public int createSoundIdFromAsset(String path) {
        int sid = INVALID_SOUND_ID;

        try {
            // The priority argument is 0. A failed load (0 or a throw) gives INVALID_SOUND_ID.
            sid = mSoundPool.load(path, 0);
            if (sid == 0) {
                sid = INVALID_SOUND_ID;
            }
        } catch (Exception e) {
        }

        return sid;
    }

    /**
     * Runs on the worker through the load listener. The entry is removed after playing, so a
     * repeated callback for the same ID does not play it again.
     */
    public synchronized void soundLoadComplete(final int sid) {
        if (mAutoplaySoundIDMap.containsKey(sid)) {
            int type = mAutoplaySoundIDMap.get(sid);
            if (type > 0) {
                int streamId = mSoundPool.play(sid, mLeftVolume, mRightVolume,
                        SOUND_PRIORITY,
                        type == 2 ? -1 : 0, SOUND_RATE);
                mSoundIdStreamIdMap.put(sid, streamId);
                mAutoplaySoundIDMap.remove(sid);
            }
        }
    }

    private void initData() {
        mSoundIdStreamIdMap = new ConcurrentHashMap<Integer, Integer>();
        mAutoplaySoundIDMap = new ConcurrentHashMap<Integer, Integer>();

        // Uses the music audio stream; SOUND_QUALITY is given as the source-quality argument.
        mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT,
                AudioManager.STREAM_MUSIC, SOUND_QUALITY);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            public void onLoadComplete(SoundPool soundPool, final int sid,
                    int status) {
                // The callback is passed to the worker so it runs in order with the other queued
                // tasks.
                RunOnThread(new Runnable() {
                    public void run() {
                        soundLoadComplete(sid);
                    }
                });
            }
        });

        mPathSoundIDMap = new ConcurrentHashMap<String, Integer>();

        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
    }

    /**
     * The map's iterator tolerates entries changing during the loop. Each call here only queues a
     * per-sound task.
     */
    private void pauseOrResumeAllEffects(boolean isPause) {
        @SuppressWarnings("rawtypes")
        Iterator iter = mSoundIdStreamIdMap.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<Integer, Integer> entry = (Map.Entry<Integer, Integer>) iter
                    .next();
            int key = entry.getKey();
            if (isPause) {
                pauseEffect(key);
            } else {
                resumeEffect(key);
            }
        }
    }

}
