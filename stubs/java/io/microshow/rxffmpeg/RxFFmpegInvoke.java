/** Stand-in for RxFFmpeg's runner (outside code no registry serves; see README): hands the command to the system's ffmpeg program. */
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs ffmpeg commands with the {@code ffmpeg} program found on the PATH, one at a time.
 * Progress is read from ffmpeg's stderr ("Duration:" of the input, then "time=" of each
 * statistics line).
 */
public class RxFFmpegInvoke {

    private static final String TAG = "RxFFmpegInvoke";
    private static final String FFMPEG = "ffmpeg";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2}(?:\\.\\d+)?)");

    private static volatile RxFFmpegInvoke sInstance;

    private final Object mLock = new Object();
    private Process mRunning;
    private boolean mExitRequested;
    private volatile boolean mDebug;

    private RxFFmpegInvoke() {
    }

    public static RxFFmpegInvoke getInstance() {
        if (sInstance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (sInstance == null) {
                    sInstance = new RxFFmpegInvoke();
                }
            }
        }
        return sInstance;
    }

    /** When on, the command and ffmpeg's output go to the log. */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * Runs ffmpeg with {@code command} (its arguments) on an io thread when subscribed; the
     * subscriber hears of it on the main thread.
     */
    public Flowable<RxFFmpegProgress> runCommandRxJava(String[] command) {
        return Flowable.<RxFFmpegProgress>create(emitter -> {
            List<String> args = new ArrayList<>();
            args.add(FFMPEG);
            args.add("-nostdin");
            args.add("-hide_banner");
            args.addAll(Arrays.asList(command));
            if (mDebug) {
                Log.d(TAG, "run: " + args);
            }
            Process process;
            try {
                process = new ProcessBuilder(args)
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .start();
            } catch (IOException e) {
                emitter.onError(new IOException("cannot start ffmpeg: " + e.getMessage(), e));
                return;
            }
            synchronized (mLock) {
                mRunning = process;
                mExitRequested = false;
            }
            emitter.setCancellable(process::destroy);

            long durationMs = -1;
            String lastLine = "";
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = reader.read()) != -1) {
                    // statistics lines end with '\r', the others with '\n'
                    if (c != '\r' && c != '\n') {
                        line.append((char) c);
                        continue;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    String text = line.toString();
                    line.setLength(0);
                    lastLine = text.trim();
                    if (mDebug) {
                        Log.d(TAG, text);
                    }
                    Matcher duration = DURATION.matcher(text);
                    if (durationMs < 0 && duration.find()) {
                        durationMs = toMillis(duration);
                    }
                    Matcher time = TIME.matcher(text);
                    if (durationMs > 0 && time.find()) {
                        long timeMs = toMillis(time);
                        int percent = (int) Math.min(100, timeMs * 100 / durationMs);
                        emitter.onNext(new RxFFmpegProgress(percent, timeMs));
                    }
                }
                if (line.length() > 0) {
                    lastLine = line.toString().trim();
                }
            } catch (IOException e) {
                // the stream closes when the process is killed; the exit code says the rest
            }
            int exitCode = process.waitFor();
            boolean exited;
            synchronized (mLock) {
                exited = mExitRequested && mRunning == process;
                if (mRunning == process) {
                    mRunning = null;
                    mExitRequested = false;
                }
            }
            if (mDebug) {
                Log.d(TAG, "ffmpeg exit code " + exitCode);
            }
            if (exited) {
                emitter.tryOnError(new CancellationException("ffmpeg was stopped"));
            } else if (exitCode == 0) {
                emitter.onComplete();
            } else {
                emitter.tryOnError(new RuntimeException("ffmpeg exit code " + exitCode + ": " + lastLine));
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Stops the running command; its subscriber gets {@code onCancel()}. */
    public void exit() {
        synchronized (mLock) {
            if (mRunning != null) {
                mExitRequested = true;
                mRunning.destroy();
            }
        }
    }

    /** Releases the runner: stops whatever still runs. */
    public void onDestroy() {
        exit();
    }

    private static long toMillis(Matcher m) {
        return Long.parseLong(m.group(1)) * 3_600_000L
                + Long.parseLong(m.group(2)) * 60_000L
                + Math.round(Double.parseDouble(m.group(3)) * 1000);
    }
}
