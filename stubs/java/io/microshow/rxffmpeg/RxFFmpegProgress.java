/** Stand-in for RxFFmpeg's progress event (outside code no registry serves; see README). */
package io.microshow.rxffmpeg;

/** One progress report of a running command. */
public class RxFFmpegProgress {

    /** Percent of the input's duration written so far, 0..100. */
    public final int progress;
    /** Output time written so far, in milliseconds. */
    public final long progressTime;

    public RxFFmpegProgress(int progress, long progressTime) {
        this.progress = progress;
        this.progressTime = progressTime;
    }
}
