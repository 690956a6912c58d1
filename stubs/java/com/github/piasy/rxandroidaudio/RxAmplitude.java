/** Stand-in for RxAndroidAudio's amplitude poller (outside code no registry serves; see README). */
package com.github.piasy.rxandroidaudio;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

public final class RxAmplitude {

    static final long INTERVAL_MS = 200;
    /** Levels go from 0 (silence) to this value. */
    static final int MAX_LEVEL = 8;
    private static final int MAX_AMPLITUDE = 32768;

    private RxAmplitude() {
    }

    /**
     * Every 200 ms (on the computation scheduler) the recorder's amplitude as a level
     * 0..{@value #MAX_LEVEL}; completes once the recorder is released.
     */
    public static Observable<Integer> from(AudioRecorder recorder) {
        return Observable.interval(INTERVAL_MS, INTERVAL_MS, TimeUnit.MILLISECONDS)
                .map(tick -> recorder.getMaxAmplitude())
                .takeWhile(amplitude -> amplitude >= 0)
                .map(amplitude -> Math.min(MAX_LEVEL, amplitude * MAX_LEVEL / MAX_AMPLITUDE));
    }
}
