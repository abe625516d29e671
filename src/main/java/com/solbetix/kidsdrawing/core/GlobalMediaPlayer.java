/*
 * Keeps one process-wide MediaPlayer together with the resource id it was created for. The player
 * is reused when the same resource is requested again and replaced when a different one is asked
 * for.
 */
package com.solbetix.kidsdrawing.core;

import android.content.Context;
import android.media.MediaPlayer;

public class GlobalMediaPlayer {
    private static MediaPlayer mMediaPlayer;
    private static int mResourceId;
    public static void playSound(Context context, int resourceId, float volumn, boolean bLooping) {
        // Pausing first means a call for the resource already playing resumes from where it was
        // instead of starting a second player.
        stopSound();
        if(mMediaPlayer !=null && resourceId != mResourceId){
            release();
        }
        if(mMediaPlayer == null || resourceId != mResourceId)
            mMediaPlayer = MediaPlayer.create(context, resourceId);
        // For the same resource, playback resumes at the current position with the caller's
        // volume. For a new resource, playback starts from 0 at a fixed volume of 0.3, and volumn
        // is ignored.
        if(mResourceId == resourceId) {
            if(mMediaPlayer !=null) {
                mMediaPlayer.setLooping(bLooping);
                mMediaPlayer.start();
                mMediaPlayer.setVolume(volumn, volumn);
            }
        }else{
            mResourceId = resourceId;
            mMediaPlayer.seekTo(0);
            mMediaPlayer.setLooping(bLooping);
            mMediaPlayer.start();
            mMediaPlayer.setVolume(0.3f, 0.3f);
        }
    }
    public static void stopSound() {
        if(mMediaPlayer !=null && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }
    /**
     * mResourceId is not cleared here, so a later playSound for the same id creates a new player
     * but takes the resume branch with the caller's volume.
     */
    public static void release() {
        stopSound();
        if(mMediaPlayer !=null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
