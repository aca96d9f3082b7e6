package com.velvoro.filter.soda.util;

import android.Manifest;

import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;

import java.util.List;

public class PermissionMessages {

    /**
     * Joins labels with ", ". For example, [CAMERA, WRITE_EXTERNAL_STORAGE] gives "camera, save,
     * ", which is trimmed to "camera, save". A list without a labelled permission, e.g. only
     * READ_EXTERNAL_STORAGE, returns an empty builder.
     */
    public static StringBuilder describePermissions(List<String> missingPermissions) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (missingPermissions.isEmpty()) {
            return stringBuilder;
        }
        for (String permission : missingPermissions) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                    stringBuilder.append(App.getResString(R.string.camera));
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    stringBuilder.append(App.getResString(R.string.save));
                    break;
            }
            // READ_EXTERNAL_STORAGE adds no separator because it has no label of its own.
            if (!permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                stringBuilder.append(", ");
            }
        }

        return stringBuilder.delete(Math.max(0, stringBuilder.length() - 2), stringBuilder.length());
    }
}
