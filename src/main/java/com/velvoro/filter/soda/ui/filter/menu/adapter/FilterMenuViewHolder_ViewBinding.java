/*
 * Assigns the view holder's seven view fields by id and clears them again, doing by hand the
 * lookups that the holder's @BindView annotations declare for ButterKnife.
 */
package com.velvoro.filter.soda.ui.filter.menu.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.ui.filter.menu.FilterSelectShadowView;

public class FilterMenuViewHolder_ViewBinding implements Unbinder {
    private FilterMenuViewHolder target;

    public FilterMenuViewHolder_ViewBinding(FilterMenuViewHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the item layout or the view has the wrong
        // type. The field name is included in the error message.
        target.itemContainer = Utils.findRequiredViewAsType(source, R.id.filter_item_container, "field 'itemContainer'", ViewGroup.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.filter_item_icon, "field 'icon'", ImageView.class);
        target.originMark = Utils.findRequiredViewAsType(source, R.id.filter_item_icon_original_mark, "field 'originMark'", ImageView.class);
        target.selectShadow = Utils.findRequiredViewAsType(source, R.id.filter_item_icon_select_shadow, "field 'selectShadow'", FilterSelectShadowView.class);
        target.filterName = Utils.findRequiredViewAsType(source, R.id.filter_item_name, "field 'filterName'", TextView.class);
        target.cloud = Utils.findRequiredViewAsType(source, R.id.filter_item_cloud, "field 'cloud'", ImageView.class);
        target.badge = Utils.findRequiredViewAsType(source, R.id.filter_item_badge, "field 'badge'", ImageView.class);
    }

    @Override
    public void unbind() {
        // The target is copied and then set to null, so a second call to unbind fails at once with
        // IllegalStateException.
        FilterMenuViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Setting each field to null drops the holder's references to its views.
        target.itemContainer = null;
        target.icon = null;
        target.originMark = null;
        target.selectShadow = null;
        target.filterName = null;
        target.cloud = null;
        target.badge = null;
    }
}
