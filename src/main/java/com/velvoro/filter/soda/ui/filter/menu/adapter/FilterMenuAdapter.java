/*
 * Backs the filter list with an in-memory list of items and one selected index, and serves both
 * callback groups so a presenter can fill the list and move the selection. A full bind draws every
 * part of an item. A selection move posts a SELECTION payload to the old and new positions, so
 * only the highlight, the name colour and the badge are redrawn. Each selection change can report
 * to the listener. For taps and next/previous steps it also marks the chosen filter as checked in
 * the model FilterManager.
 */
package com.velvoro.filter.soda.ui.filter.menu.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.model.FilterManager;
import com.velvoro.filter.soda.model.filter.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class FilterMenuAdapter extends RecyclerView.Adapter implements FilterAdapterCallbacks.DataCallbacks, FilterAdapterCallbacks.ControlCallbacks {
    private static final String TAG = "FilterMenuAdapter";
    private RequestManager glideManager;
    /**
     * Index of the highlighted item. It starts at 0, and the adapter does not clamp it, so callers
     * must keep it inside the list.
     */
    private int selectedPosition;
    private OnFilterSelectedListener selectionListener;
    private ArrayList<FilterItem> filters;
    /**
     * Read when a tap happens, not when the item is bound, so toggling it affects holders that are
     * already bound. selectPosition, selectNext and selectPrevious ignore it.
     */
    private boolean clickEnabled = true;

    public interface OnFilterSelectedListener {
        void onFilterSelected(int previousPosition, int filterPosition, boolean fromUser);
    }

    private enum ChangePayload {
        SELECTION
    }

    public ArrayList<FilterItem> getFilters() {
        return filters;
    }

    public FilterMenuAdapter(RequestManager glideRequestManager, OnFilterSelectedListener listener) {
        glideManager = glideRequestManager;
        filters = new ArrayList<>();
        selectedPosition = 0;
        selectionListener = listener;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    public FilterMenuViewHolder createFilterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_menu_item, parent, false);
        return new FilterMenuViewHolder(view);
    }

    public void bindFilter(FilterMenuViewHolder holder, int position) {
        holder.bind(filters.get(position), selectedPosition);
        // The lambda captures the position passed to this bind, so a tap selects the index the
        // holder had at its last full bind.
        holder.setClickListener(view -> {
            if (!clickEnabled) {
                return;
            }
            // Taps report to the listener with fromUser false and mark the filter as checked. Only
            // selectNext and selectPrevious pass fromUser true.
            selectWithNotify(position, true, false);
        });
    }

    public void bindFilterPayload(FilterMenuViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is inspected. With no payload, or a payload of another type, the
        // base three-argument bind runs, and that delegates to the two-argument onBindViewHolder
        // for a full bind.
        if (payloads.size() > 0 && payloads.get(0) instanceof ChangePayload) {
            switch ((ChangePayload) payloads.get(0)) {
                case SELECTION:
                    holder.refreshSelection(filters.get(position), selectedPosition);
                    break;
                default:
                    super.onBindViewHolder(holder, position, payloads);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // RecyclerView calls this overload for binds, so the payload check here decides between a
        // partial bind and a full bind.
        bindFilterPayload((FilterMenuViewHolder) holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void selectPosition(int position, boolean notifyListener) {
        selectFilter(position, notifyListener, false, false);
    }

    @Override
    public void selectPrevious() {
        // Wraps from the first item to the last: with 5 items, 0 becomes -1 and then 4.
        int newPosition = selectedPosition - 1;
        if (newPosition == -1) {
            newPosition = getItemCount() - 1;
        }
        selectWithNotify(newPosition, true, true);
    }

    @Override
    public void selectNext() {
        // Wraps past the end: with 5 items, 4 becomes 5, which equals the count, and then 0.
        int newPosition = selectedPosition + 1;
        if (newPosition == getItemCount()) {
            newPosition = 0;
        }
        selectWithNotify(newPosition, true, true);
    }

    @Override
    public void addFilters(ArrayList<FilterItem> filters) {
        // Appends to the current items. refreshAdapter calls clearFilters first, so in that path
        // the list ends up holding exactly the new set.
        this.filters.addAll(filters);
    }

    @Override
    public void clearFilters() {
        filters.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onFilterNameChanged(String filterName) {
        // Every index whose name matches gets a full rebind, which re-reads the badge state. If
        // names are duplicated, each matching row is rebound.
        for (int i = 0; i < filters.size(); i++) {
            if (filterName.equals(filters.get(i).getName())) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFilter((FilterMenuViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFilterViewHolder(parent, viewType);
    }

    private void selectWithNotify(int filterPosition, boolean notifyListener, boolean fromUser) {
        selectFilter(filterPosition, notifyListener, fromUser, true);
    }

    private void selectFilter(int filterPosition, boolean notifyListener, boolean fromUser, boolean userFilter) {
        int previousPosition = selectedPosition;
        // Both the old index and the new index are posted with the SELECTION payload before
        // selectedPosition changes. The holders read the field when the deferred rebind runs, so
        // both see the new value.
        notifyItemChanged(previousPosition, ChangePayload.SELECTION);
        notifyItemChanged(filterPosition, ChangePayload.SELECTION);
        selectedPosition = filterPosition;

        // Only taps and next/previous steps mark the filter as checked in FilterManager, which
        // updateBadge consults. selectPosition leaves the checked state alone.
        if (userFilter) {
            FilterManager.getInstance().markFilterChecked(getFilters().get(selectedPosition));
        }
        // previousPosition holds the value from before this call, so reselecting the same item
        // reports two equal positions.
        if (notifyListener) {
            selectionListener.onFilterSelected(previousPosition, filterPosition, fromUser);
        }
    }

}
