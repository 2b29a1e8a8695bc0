package com.jalberix.android.driver.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

    /**
     * One static pool with a single stream, shared by every player. At most one sound plays at a
     * time, and release() frees the pool for all instances.
     */
    private static final SoundPool soundPool;

    static {
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }

    private Context context;
    private int streamId;
    private AudioManager audioManager;

    public SoundPlayer(Context ctx, int soundId) {
        context = ctx;
        streamId = load(soundId);
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Loads sound and returns its id in the pool
     *
     * @param rawSoundId raw resource of the sound
     *
     * @return id of the loaded sound
     */
    public int load(int rawSoundId) {
        // Loading is asynchronous, so a play right after construction may be silent.
        return soundPool.load(context, rawSoundId, 1);
    }

    /**
     * Plays loaded sound
     */
    public void play() {
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        soundPool.setLoop(streamId, 0);
        soundPool.play(streamId, volume, volume, 1, 0, 1.0f);
    }

    /**
     * Stops soundId playback
     */
    public void stop() {
        soundPool.stop(streamId);
    }

    /**
     * Releases all resources associated with this SoundPool instance.
     */
    public void release() {
        soundPool.release();
    }
}
