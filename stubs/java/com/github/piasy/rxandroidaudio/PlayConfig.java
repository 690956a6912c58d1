/** Stand-in for RxAndroidAudio's play settings (outside code no registry serves; see README). */
package com.github.piasy.rxandroidaudio;

import android.media.AudioManager;

import java.io.File;

public class PlayConfig {

    final File file;
    final int streamType;
    final boolean looping;

    private PlayConfig(Builder builder) {
        this.file = builder.file;
        this.streamType = builder.streamType;
        this.looping = builder.looping;
    }

    /** Starts the settings for playing {@code file} (stream type STREAM_MUSIC, no looping). */
    public static Builder file(File file) {
        return new Builder(file);
    }

    public static class Builder {
        private final File file;
        private int streamType = AudioManager.STREAM_MUSIC;
        private boolean looping;

        Builder(File file) {
            this.file = file;
        }

        /** One of {@code AudioManager.STREAM_*}. */
        public Builder streamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder looping(boolean looping) {
            this.looping = looping;
            return this;
        }

        public PlayConfig build() {
            return new PlayConfig(this);
        }
    }
}
