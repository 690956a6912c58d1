/** Stand-in for RxAndroidAudio's player (outside code no registry serves; see README): plays with Android's MediaPlayer. */
package com.github.piasy.rxandroidaudio;

import android.media.MediaPlayer;

import java.io.IOException;

import io.reactivex.Observable;

/**
 * One shared player; a new play stops the one before. MediaPlayer reports completion and errors
 * on the subscribing thread's looper, or the main looper when that thread has none.
 */
public class RxAudioPlayer {

    private static volatile RxAudioPlayer sInstance;

    private MediaPlayer mPlayer;

    private RxAudioPlayer() {
    }

    public static RxAudioPlayer getInstance() {
        if (sInstance == null) {
            synchronized (RxAudioPlayer.class) {
                if (sInstance == null) {
                    sInstance = new RxAudioPlayer();
                }
            }
        }
        return sInstance;
    }

    /**
     * Plays the config's file: emits true once playback started, completes when it reaches the
     * end, and errors when the file cannot be played. {@link #stopPlay()} ends it silently.
     */
    public Observable<Boolean> play(PlayConfig config) {
        return Observable.create(emitter -> {
            stopPlay();
            MediaPlayer player = new MediaPlayer();
            player.setAudioStreamType(config.streamType);
            player.setLooping(config.looping);
            player.setOnCompletionListener(mp -> {
                release(mp);
                emitter.onComplete();
            });
            player.setOnErrorListener((mp, what, extra) -> {
                release(mp);
                emitter.tryOnError(new IOException("MediaPlayer error " + what + ", " + extra));
                return true;
            });
            synchronized (this) {
                mPlayer = player;
            }
            try {
                player.setDataSource(config.file.getAbsolutePath());
                player.prepare();
                player.start();
            } catch (Exception e) {
                release(player);
                throw e;
            }
            emitter.onNext(true);
        });
    }

    /**
     * Stops and releases the playing file.
     *
     * @return false when nothing was playing
     */
    public boolean stopPlay() {
        MediaPlayer player;
        synchronized (this) {
            player = mPlayer;
            mPlayer = null;
        }
        if (player == null) {
            return false;
        }
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // not started yet: releasing is enough
        }
        player.release();
        return true;
    }

    private void release(MediaPlayer player) {
        synchronized (this) {
            if (mPlayer == player) {
                mPlayer = null;
            }
        }
        player.release();
    }
}
