/** Stand-in for RxAndroidAudio's recorder (outside code no registry serves; see README): records with Android's MediaRecorder. */
package com.github.piasy.rxandroidaudio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * One shared recorder. Time is measured with {@link System#nanoTime()} (wall time, not the
 * Robolectric clock). Its methods are synchronized: the app prepares and starts it on an io
 * thread, polls it from a timer thread and stops it on another io thread.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_RECORDING = 2;

    private static volatile AudioRecorder sInstance;

    private MediaRecorder mRecorder;
    private int mState = STATE_IDLE;
    private long mStartNanos;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        if (sInstance == null) {
            synchronized (AudioRecorder.class) {
                if (sInstance == null) {
                    sInstance = new AudioRecorder();
                }
            }
        }
        return sInstance;
    }

    /**
     * Configures and prepares a new MediaRecorder writing to {@code file} (any earlier one is
     * released first). Once this returns true the file exists. False when MediaRecorder refuses.
     */
    public synchronized boolean prepareRecord(int audioSource, int outputFormat, int audioEncoder,
            int sampleRate, int bitRate, File file) {
        releaseRecorder();
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(audioSource);
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(audioEncoder);
            recorder.setAudioSamplingRate(sampleRate);
            recorder.setAudioEncodingBitRate(bitRate);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            // MediaRecorder normally creates the file in prepare(); make sure it is there.
            if (!file.exists()) {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                file.createNewFile();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "prepareRecord failed", e);
            recorder.release();
            return false;
        }
        mRecorder = recorder;
        mState = STATE_PREPARED;
        return true;
    }

    /**
     * Starts the prepared recorder. False when nothing is prepared or MediaRecorder refuses.
     */
    public synchronized boolean startRecord() {
        if (mState != STATE_PREPARED) {
            return false;
        }
        try {
            mRecorder.start();
        } catch (RuntimeException e) {
            Log.w(TAG, "startRecord failed", e);
            releaseRecorder();
            return false;
        }
        mStartNanos = System.nanoTime();
        mState = STATE_RECORDING;
        return true;
    }

    /**
     * Stops and releases the recorder.
     *
     * @return the seconds recorded, or -1 when it was not recording or stopping failed
     */
    public synchronized int stopRecord() {
        if (mState != STATE_RECORDING) {
            releaseRecorder();
            return -1;
        }
        int seconds = progress();
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.w(TAG, "stopRecord failed", e);
            seconds = -1;
        }
        releaseRecorder();
        return seconds;
    }

    /**
     * Whole seconds since {@link #startRecord()}; 0 when not recording.
     */
    public synchronized int progress() {
        if (mState != STATE_RECORDING) {
            return 0;
        }
        return (int) ((System.nanoTime() - mStartNanos) / 1_000_000_000L);
    }

    /**
     * The largest amplitude since the last call (0..32767) while recording, 0 while only
     * prepared, -1 when there is no recorder.
     */
    public synchronized int getMaxAmplitude() {
        if (mState == STATE_RECORDING) {
            try {
                return mRecorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                return 0;
            }
        }
        return mState == STATE_PREPARED ? 0 : -1;
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        mState = STATE_IDLE;
    }
}
