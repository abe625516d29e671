/*
 * A lazily created singleton that loads six audio assets into one SoundPool and plays them by
 * integer keys 0 to 5. The constructor opens each asset through the AssetManager and records the
 * pool's sound id under its key. startSoundPool plays a key and remembers the stream id it got
 * back, and stopSoundPool uses that stored id to stop the stream. Both methods rely on the maps
 * that the constructor filled.
 */
package com.solbetix.kidsdrawing.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.solbetix.kidsdrawing.utility.Log;

import java.io.IOException;
import java.util.HashMap;

public class EffectSound {
    private SoundPool soundPool;
    private HashMap<Integer, Integer> mSoundPoolMap;
    private HashMap<Integer, Integer> mSoundPoolStreamId;
    /**
     * This is the shared instance; only the Context given to the first getInstance call is used to
     * load the sounds.
     */
    private static EffectSound _self = null;

    public static EffectSound getInstance(Context context) {
        if (_self == null)
        {
            _self = new EffectSound(context);
        }
        return _self;
    }

    private EffectSound(Context context) {

        try {
            AssetManager mgr = context.getAssets();
            // At most two streams play at the same time, on the music stream, with the default
            // sample-rate quality of 0.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            mSoundPoolMap = new HashMap<Integer, Integer>();
            mSoundPoolStreamId = new HashMap<Integer, Integer>();
            // Keys 0 to 5 are the values callers pass as effect. An IOException stops loading at
            // the failing asset, so every key after it stays unregistered.
            mSoundPoolMap.put(0, load(mgr, "glitter.mp3"));
            mSoundPoolMap.put(1, load(mgr, "writing.ogg"));
            mSoundPoolMap.put(2, load(mgr, "choice.ogg"));
            mSoundPoolMap.put(3, load(mgr, "drip.ogg"));
            mSoundPoolMap.put(4, load(mgr, "sac.ogg"));
            mSoundPoolMap.put(5, load(mgr, "result_success.ogg"));
        } catch (IOException e) {
            Log.e(e.toString());
        }
    }

    /** The pool keeps its own copy of the descriptor, so the asset's is closed once loaded. */
    private int load(AssetManager mgr, String name) throws IOException {
        AssetFileDescriptor afd = mgr.openFd(name);
        try {
            return soundPool.load(afd, 1);
        } finally {
            afd.close();
        }
    }

    public void startSoundPool(int effect, int loop) {
        if (soundPool != null) {
            // The values are left and right volume 1, priority 1 and rate 1; loop 0 plays once,
            // and SoundPool treats -1 as endless looping.
            int streamId = soundPool.play(mSoundPoolMap.get(effect), 1, 1, 1, loop, 1);
            // Only the latest stream per key is kept, so after two plays of the same key only the
            // second can be stopped here.
            mSoundPoolStreamId.put(effect, streamId);
        }
    }

    public void stopSoundPool(int effect) {
        if (soundPool != null) {
            // A key that was never played has no stored stream, and the call then does nothing.
            if (mSoundPoolStreamId.get(effect) != null)
                soundPool.stop(mSoundPoolStreamId.get(effect));
        }
    }
}
