/*
 * Wires a folder row's views and resources into a FolderAdapter.FolderHolder. The constructor
 * looks up each required view by id in the inflated row and reads the fallback color and drawable
 * from the row's context, and unbind clears the view fields once.
 */
package com.velvoro.filter.soda.ui.gallery.folder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.common.CharacterWrapTextView;

public class FolderAdapter$FolderHolder_ViewBinding implements Unbinder {
    private FolderAdapter.FolderHolder target;

    public FolderAdapter$FolderHolder_ViewBinding(FolderAdapter.FolderHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row layout, and the quoted field name
        // is used in that error message.
        target.container = Utils.findRequiredView(source, R.id.gallery_holder_container, "field 'container'");
        target.folderImage = Utils.findRequiredViewAsType(source, R.id.gallery_folder_image, "field 'folderImage'", ImageView.class);
        target.folderName = Utils.findRequiredViewAsType(source, R.id.gallery_folder_name, "field 'folderName'", CharacterWrapTextView.class);
        target.folderNumber = Utils.findRequiredViewAsType(source, R.id.gallery_folder_number, "field 'folderNumber'", TextView.class);

        Context context = source.getContext();
        // Both resources are read once here from the row's context, and unbind leaves these two
        // fields in place.
        target.errorBackGroundColor = ContextCompat.getColor(context, R.color.background_no_image);
        target.errorDrawable = ContextCompat.getDrawable(context, R.drawable.ic_thumb_no_img);
    }

    @Override
    public void unbind() {
        FolderAdapter.FolderHolder target = this.target;
        // A second unbind fails at once, since the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.container = null;
        target.folderImage = null;
        target.folderName = null;
        target.folderNumber = null;
    }
}
