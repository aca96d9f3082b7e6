/*
 * Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves. It asks
 * the activity for the permissions that are not granted yet, through a headless fragment, and emits
 * one Permission per name with the real answer.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * For each upstream item, the answers for the given permissions, in their order.
     */
    public <T> ObservableTransformer<T, Permission> ensureEach(final String... permissions) {
        return upstream -> upstream.flatMap(item -> request(permissions));
    }

    private Observable<Permission> request(String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            List<Permission> granted = new ArrayList<>();
            for (String permission : permissions) {
                granted.add(new Permission(permission, true, false));
            }
            return Observable.fromIterable(granted);
        }
        return requestFragment().request(permissions, missing.toArray(new String[0]));
    }

    private RequestFragment requestFragment() {
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /**
     * Receives the activity's answer to the request.
     */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 42;

        /**
         * This stub tracks one request at a time: a second request before the answer replaces
         * asked and answers. RxPermissions instead keeps one subject per permission name.
         */
        private String[] asked;
        private PublishSubject<Permission> answers;

        Observable<Permission> request(String[] all, String[] missing) {
            asked = all;
            answers = PublishSubject.create();
            requestPermissions(missing, REQUEST_CODE);
            return answers;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || answers == null) {
                return;
            }
            PublishSubject<Permission> subject = answers;
            answers = null;
            for (String permission : asked) {
                boolean granted = getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(permission)) {
                        granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                subject.onNext(new Permission(permission, granted,
                        !granted && shouldShowRequestPermissionRationale(permission)));
            }
            subject.onComplete();
        }
    }
}
