package com.daldalio.common.network.download;

import com.daldalio.common.network.NetworkKit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the maker's common library: downloads a url into a file with OkHttp on an io
 * thread and reports to a DownloadListener on the main thread (outside code no registry serves;
 * see README). It uses NetworkKit's client, so the networkkit.redirect property applies.
 */
public class DownloadHelper {

    /** Marks the start event in the progress stream. */
    private static final int STARTED = -1;

    private final String baseUrl;
    private final DownloadListener listener;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public DownloadHelper(String baseUrl, DownloadListener listener) {
        this.baseUrl = baseUrl;
        this.listener = listener;
    }

    /**
     * Downloads url (resolved against the base url) to new File(saveDir, fileName), making the
     * folder if missing. A non-2xx answer fails.
     */
    public void downloadFile(String url, String saveDir, String fileName) {
        File file = new File(saveDir, fileName);
        disposables.add(Observable.<Integer>create(emitter -> {
            emitter.onNext(STARTED);
            HttpUrl resolved = HttpUrl.get(baseUrl).resolve(url);
            if (resolved == null) {
                throw new IOException("bad url: " + url);
            }
            Call call = NetworkKit.getOkHttpClient().newCall(new Request.Builder().url(resolved).build());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + resolved);
                }
                ResponseBody body = response.body();
                long total = body.contentLength();
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        if (total > 0) {
                            int percent = (int) (done * 100 / total);
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                emitter.onNext(percent);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // After dispose() the cancelled call fails here; tryOnError drops it then.
                emitter.tryOnError(e);
                return;
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> {
                    if (progress == STARTED) {
                        listener.onStartDownload();
                    } else {
                        listener.onProgress(progress);
                    }
                }, listener::onFail, () -> listener.onFinishDownload(file)));
    }

    /**
     * Cancels the running downloads; nothing more is reported for them.
     */
    public void dispose() {
        disposables.clear();
    }
}
