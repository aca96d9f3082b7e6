/*
 * Checks PermissionGroup.LOCATION's request flow through RxPermissions. Permissions already
 * granted go straight to the grant listener. The user's answers reach the grant, revoke or
 * do-not-ask listener. Every listener only appends to outcomes, so each test reads which were
 * called and in what order. answer plays the user's reply by setting the rationale flag and
 * calling the fragment that RxPermissions added.
 */
package com.velvoro.filter.soda.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.velvoro.filter.soda.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionGroupTest extends AppTestCase {

    private final List<String> outcomes = new ArrayList<>();
    private Activity activity;

    @Before
    public void listen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // LOCATION is shared by all tests, so its three listeners are set anew on each test's own
        // outcomes list.
        PermissionGroup.LOCATION
                .withGrantListener(() -> outcomes.add("granted"))
                .withRevokeListener(() -> outcomes.add("revoked"))
                .withDoNotRequestListener(denied -> outcomes.add("never " + denied));
    }

    /**
     * The user's answer to the request, as the activity hands it to the asking fragment.
     */
    private void answer(boolean granted, boolean askAgain) {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        for (String permission : permissions) {
            // On a denial, true leads to the revoke listener and false to the do-not-ask listener,
            // as the second test shows.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        }
        int result = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        ((android.app.Fragment) activity.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(42, permissions, new int[] {result, result});
        // Idling lets the result reach the listeners on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionsReachTheGrantListenerWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        PermissionGroup.LOCATION.request(activity);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("granted"), outcomes);
        // No fragment was added, so the user was never asked.
        assertEquals(null, activity.getFragmentManager().findFragmentByTag("RxPermissions"));
    }

    @Test
    public void answersReachTheGrantRevokeAndDoNotAskListeners() {
        PermissionGroup.LOCATION.request(activity);
        answer(false, true);
        // A denial with the rationale flag set is a revoke.
        assertEquals(Collections.singletonList("revoked"), outcomes);

        // Each answer uses up the listeners: they are set again for the next request.
        PermissionGroup.LOCATION.withDoNotRequestListener(denied -> outcomes.add("never " + denied));
        PermissionGroup.LOCATION.request(activity);
        answer(false, false);
        // The do-not-ask listener gets the denied permissions in request order.
        assertEquals("never [" + Manifest.permission.ACCESS_FINE_LOCATION + ", "
                + Manifest.permission.ACCESS_COARSE_LOCATION + "]", outcomes.get(1));

        PermissionGroup.LOCATION.withGrantListener(() -> outcomes.add("granted"));
        PermissionGroup.LOCATION.request(activity);
        answer(true, false);
        // outcomes now holds the revoke, the denied list and the grant at indexes 0 to 2.
        assertEquals("granted", outcomes.get(2));
    }
}
