/*
 * Binds the fragment's RecyclerView from its view on top of the base fragment's bindings. On
 * unbind it clears that field before the base bindings are released.
 */
package com.velvoro.filter.soda.ui.gallery.folder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.base.BaseFragment_ViewBinding;

public class FolderFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FolderFragment target;

    public FolderFragment_ViewBinding(FolderFragment target, View source) {
        super(target, source.getContext());
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.gallery_folder_recycler, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        FolderFragment target = this.target;
        // A repeated unbind throws instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;

        super.unbind();
    }
}
