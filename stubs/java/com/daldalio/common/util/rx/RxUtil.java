package com.daldalio.common.util.rx;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Stand-in for the maker's common library: RxJava scheduler helpers (outside code no registry
 * serves; see README).
 */
public class RxUtil {

    /**
     * Subscribes on the io scheduler and observes on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
