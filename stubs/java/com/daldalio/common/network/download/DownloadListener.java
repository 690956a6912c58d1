package com.daldalio.common.network.download;

import java.io.File;

/**
 * Stand-in for the maker's common library: what a DownloadHelper reports, on the main thread
 * (outside code no registry serves; see README).
 */
public interface DownloadListener {

    void onStartDownload();

    /**
     * @param progress percent done, 0..100
     */
    void onProgress(int progress);

    void onFinishDownload(File file);

    void onFail(Throwable e);
}
