/*
 * Holds the views of one filter item and paints them from a FilterItem and the adapter's selected
 * index. A full bind sets the thumbnail from ThumbnailCache, the original-type mark, the selection
 * shadow, the name and its colour, the cloud icon and the unchecked badge. A selection refresh
 * redoes only the shadow, the name and the badge. A row counts as selected when getLayoutPosition
 * equals the passed index, so the result depends on the holder's current layout position.
 */
package com.velvoro.filter.soda.ui.filter.menu.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.glide.ThumbnailCache;
import com.velvoro.filter.soda.model.FilterManager;
import com.velvoro.filter.soda.model.filter.FilterItem;
import com.velvoro.filter.soda.ui.filter.menu.FilterSelectShadowView;

public class FilterMenuViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.filter_item_container)
    public ViewGroup itemContainer;
    @BindView(R.id.filter_item_icon)
    public ImageView icon;
    @BindView(R.id.filter_item_icon_original_mark)
    public ImageView originMark;
    @BindView(R.id.filter_item_icon_select_shadow)
    public FilterSelectShadowView selectShadow;
    @BindView(R.id.filter_item_name)
    public TextView filterName;
    @BindView(R.id.filter_item_cloud)
    public ImageView cloud;
    @BindView(R.id.filter_item_badge)
    public ImageView badge;
    /**
     * Cached at full bind and reused by refreshSelection, so the shadow call gets the original
     * flag without rereading the item type.
     */
    private boolean originMarkVisible;

    public FilterMenuViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Clips child views to the container's outline, so the thumbnail follows the container's
        // shape.
        itemContainer.setClipToOutline(true);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        itemView.setOnClickListener(clickListener);
    }

    public void bind(FilterItem item, int selectedPosition) {
        originMarkVisible = item.getType().isOriginal();
        bindIcon(item);
        updateOriginMark();
        updateSelectShadow(selectedPosition);
        bindName(item, selectedPosition);
        updateCloud(item);
        updateBadge(item);
    }

    public void refreshSelection(FilterItem item, int selectedPosition) {
        updateSelectShadow(selectedPosition);
        bindName(item, selectedPosition);
        updateBadge(item);
    }

    private void bindIcon(FilterItem item) {
        icon.setImageBitmap(ThumbnailCache.INSTANCE.getThumbnail(item.getName()));
    }

    private void updateOriginMark() {
        originMark.setVisibility(originMarkVisible ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateSelectShadow(int selectedPosition) {
        // Passes whether this row is selected, together with the cached original-type flag.
        selectShadow.setShadowVisible(getLayoutPosition() == selectedPosition, originMarkVisible);
    }

    private void bindName(FilterItem item, int selectedPosition) {
        filterName.setText(item.getName());
        // White when this row's layout position matches the selected index, gray otherwise.
        filterName.setTextColor(getLayoutPosition() == selectedPosition
                ? ContextCompat.getColor(itemView.getContext(), R.color.colorWhite)
                : ContextCompat.getColor(itemView.getContext(), R.color.picnicFilterGray));
    }

    private void updateCloud(FilterItem item) {
        // Only Sky items show the cloud; Tint and Original items hide it.
        switch (item.getType()) {
            case Sky:
                cloud.setVisibility(View.VISIBLE);
                break;
            case Tint:
            case Original:
                cloud.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void updateBadge(FilterItem item) {
        // Read from FilterManager on each bind, so a filter marked as checked changes its badge
        // once its row is rebound.
        badge.setVisibility(FilterManager.getInstance().isFilterUnchecked(item) ? View.VISIBLE : View.INVISIBLE);
    }
}
