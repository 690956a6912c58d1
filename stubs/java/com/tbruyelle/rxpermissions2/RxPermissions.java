package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Stand-in for the RxPermissions helper: checks runtime permissions and asks the system for them,
 * answering through an Observable (outside code no registry serves; see README). The activity must
 * forward onRequestPermissionsResult here.
 */
public class RxPermissions {

    private static final int REQUEST_CODE_FIRST = 0x5200;
    private static final int REQUEST_CODE_COUNT = 0x100;

    private final Activity activity;
    private final Map<Integer, PublishSubject<Boolean>> pending = new HashMap<>();
    private int nextRequest;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On subscription: emits true at once when every permission is granted; otherwise asks the
     * system (ActivityCompat.requestPermissions) and emits whether all were granted once the answer
     * comes through onRequestPermissionsResult, then completes. Subscribe on the main thread.
     */
    public Observable<Boolean> request(String... permissions) {
        return Observable.defer(() -> {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                return Observable.just(true);
            }
            int requestCode = REQUEST_CODE_FIRST + nextRequest;
            nextRequest = (nextRequest + 1) % REQUEST_CODE_COUNT;
            PublishSubject<Boolean> subject = PublishSubject.create();
            pending.put(requestCode, subject);
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return subject;
        });
    }

    /**
     * Delivers the system's answer to the request that used this request code; other codes are
     * ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PublishSubject<Boolean> subject = pending.remove(requestCode);
        if (subject == null) {
            return;
        }
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        subject.onNext(granted);
        subject.onComplete();
    }
}
