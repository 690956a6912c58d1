/** Stand-in for RxFFmpeg's subscriber (outside code no registry serves; see README). */
package io.microshow.rxffmpeg;

import java.util.concurrent.CancellationException;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Receives a command's progress and its end: {@link #onFinish()} when ffmpeg exits with 0,
 * {@link #onCancel()} when {@link RxFFmpegInvoke#exit()} stopped it, {@link #onError(String)}
 * otherwise. Disposing it kills the running ffmpeg.
 */
public abstract class RxFFmpegSubscriber extends DisposableSubscriber<RxFFmpegProgress> {

    public abstract void onFinish();

    public abstract void onProgress(int progress, long progressTime);

    public abstract void onCancel();

    public abstract void onError(String message);

    @Override
    public final void onNext(RxFFmpegProgress progress) {
        onProgress(progress.progress, progress.progressTime);
    }

    @Override
    public final void onError(Throwable throwable) {
        if (throwable instanceof CancellationException) {
            onCancel();
        } else {
            onError(throwable.getMessage());
        }
    }

    @Override
    public final void onComplete() {
        onFinish();
    }
}
