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
    private int loadedSoundId;
    private int streamId;
    private AudioManager audioManager;

    public SoundPlayer(Context ctx, int soundId) {
        context = ctx;
        loadedSoundId = load(soundId);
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
        // SoundPool takes a volume from 0 to 1, the notification level's share of its maximum.
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        soundPool.setLoop(streamId, 0);
        streamId = soundPool.play(loadedSoundId, volume, volume, 1, 0, 1.0f);
    }

    /**
     * Stops the stream the last play() started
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
