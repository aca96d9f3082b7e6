/*
 * Builds shareable URIs for image files and a share chooser that lists every app able to receive
 * an image except this one. getFileUri returns a content URI from this provider on API 24 and up
 * and a plain file URI below it. createShareChooser attaches that URI to each targeted intent and
 * grants read access to it.
 */
package com.velvoro.filter.soda.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the support FileProvider without overriding anything, so content URIs are served by the
 * inherited implementation.
 */
public class PicnicFileProvider extends FileProvider {

    private static final String TAG = PicnicFileProvider.class.getSimpleName();

    public static Uri getFileUri(final Context context, final String fileName) {
        // From Android 7.0 a file:// URI may not leave the app.
        final boolean isNougat = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
        // getUriForFile resolves the file against the paths configured for this authority, so the
        // string must match the provider's declared authority.
        return isNougat ? FileProvider.getUriForFile(context, "com.velvoro.filter.soda.provider", new File(fileName))
                : Uri.fromFile(new File(fileName));
    }

    public static Intent createShareChooser(final Context context, final String title, final Uri uri) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND)
                .setType("image/*");

        // One explicit share intent per image target, excluding this app itself.
        PackageManager pm = context.getPackageManager();
        // The query intent carries only the MIME type, so every activity that accepts ACTION_SEND
        // for images is listed.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            targetedShareIntent.setType("image/*");

            // This is a substring match: any package whose name contains this app's package name
            // is skipped, not only an exact match.
            if (!packageName.contains(context.getPackageName())) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName name = new ComponentName(packageName, activityInfo.name);
                targetedShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                targetedShareIntent.setComponent(name);
                targetedShareIntent.setPackage(packageName);
                targetedShareIntents.add(targetedShareIntent);
            }
        }

        // The first targeted intent becomes the chooser's main intent, and the remaining ones are
        // passed as extra initial entries.
        Intent cleanShare = Intent.createChooser(targetedShareIntents.remove(0), title);
        cleanShare.putExtra(Intent.EXTRA_INITIAL_INTENTS
                , targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
        // Lets the chosen app read the content URI.
        cleanShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return cleanShare;
    }

}
