// Stand-in for RxPermissions 2: request(...) asks for the permissions and emits whether all are
// granted.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import io.reactivex.Observable;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(() -> {
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    // This stub emits false at once after asking, rather than waiting for the
                    // user's answer as the library does.
                    activity.requestPermissions(permissions, 42);
                    return false;
                }
            }
            return true;
        });
    }
}
