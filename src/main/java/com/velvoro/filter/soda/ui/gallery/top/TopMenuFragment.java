/*
 * Shows the gallery's top bar: the current folder's name and item count, a drop-down arrow and a
 * close button. It receives TopMenuEvent messages through an Otto subscriber. These messages
 * rotate the arrow, hide or show it, toggle whether the folder area reacts to taps, and reload the
 * folder from AlbumManager by id. Taps on the bar become GalleryEvent messages posted through
 * StateHolder. TopMenuFragment_ViewBinding fills the view fields.
 */
package com.velvoro.filter.soda.ui.gallery.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.velvoro.filter.camera_common.media.album.AlbumFolder;
import com.velvoro.filter.camera_common.media.album.AlbumManager;
import com.velvoro.filter.camera_common.media.album.ContentInfo;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.analytics.PictureEvent;
import com.velvoro.filter.soda.ui.base.BaseFragment;
import com.velvoro.filter.soda.ui.gallery.GalleryEvent;
import com.velvoro.filter.soda.util.StateHolder;
import com.velvoro.filter.soda.util.TextUtil;

public class TopMenuFragment extends BaseFragment {

    @BindView(R.id.gallery_top_folder_name)
    TextView folderNameView;
    @BindView(R.id.gallery_top_nums)
    TextView numberView;
    @BindView(R.id.gallery_top_arrow)
    ImageView arrow;
    @BindView(R.id.gallery_top_close)
    ImageView close;

    /**
     * True after DROP_BOX_DISABLE and false after DROP_BOX_ENABLE. While true, the arrow is hidden
     * and taps on the folder area are ignored.
     */
    private boolean dropBoxDisabled;
    /**
     * Null until the first FOLDER_REFRESH event. updateFolderInfo reads it, so it is only called
     * from that case.
     */
    private AlbumFolder folder;

    private static final String TAG = TopMenuFragment.class.getSimpleName();
    @Override
    protected int getLayoutId() {
        return R.layout.gallery_menu_top;
    }

    public static TopMenuFragment newInstance() {
        TopMenuFragment fragment = new TopMenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void updateFolderInfo() {
        String folderName;
        // The TOTAL category shows the localized all-pictures label instead of the folder's own
        // name.
        if (folder.getCategory() == ContentInfo.Category.TOTAL)
            folderName = getString(R.string.all_picture);
        else
            folderName = folder.getName();
        int count = folder.getCount();

        folderNameView.setText(TextUtil.toText(folderName));
        numberView.setText(TextUtil.toText(count));
    }

    public void rotateArrow(boolean up) {
        // The arrow is null before binding and after unbind, so an arrow event that arrives then
        // is ignored.
        if (arrow == null) {
            return;
        }
        // The rotation is absolute, not added to the current angle. Repeated ARROW_UP events
        // therefore stay at 180 degrees, and ARROW_DOWN returns to 0.
        float rotate = up ? 180f :0f;

        // The duration comes from a shared integer resource. withLayer renders the arrow on a
        // hardware layer while the animation runs.
        arrow.animate().rotation(rotate)
                .setDuration(getResources().getInteger(R.integer.base_view_anim_duration))
                .withLayer();
    }

    @Subscribe
    public void onEvent(TopMenuEvent event) {
        switch (event.getType()) {
            case ARROW_UP:
                rotateArrow(true);
                break;
            case ARROW_DOWN:
                rotateArrow(false);
                break;
            case DROP_BOX_DISABLE:
                dropBoxDisabled = true;
                arrow.setVisibility(View.GONE);
                break;
            case DROP_BOX_ENABLE:
                dropBoxDisabled = false;
                arrow.setVisibility(View.VISIBLE);
                break;
            case FOLDER_REFRESH:
                // Looks up the folder by the event's id, then redraws the name and count from it.
                folder = AlbumManager.getInstance().getFolder(event.getFolderId());
                updateFolderInfo();
        }
    }

    @OnClick(R.id.gallery_top_item_container)
    public void onItemContainerClicked(View v) {
        if (dropBoxDisabled) {
            return;
        }
        // Opening the folder list is left to whoever handles TOP_CLICK. This fragment only reports
        // the tap.
        StateHolder.getInstance().post(new GalleryEvent(GalleryEvent.EventType.TOP_CLICK));
    }

    @OnClick(R.id.gallery_top_close)
    public void onCloseClicked(View v) {
        // The analytics exit is logged before the CLOSE event is posted.
        PictureEvent.PictureTracker.logGalleryExit(getViewContext());
        StateHolder.getInstance().post(new GalleryEvent(GalleryEvent.EventType.CLOSE));
    }


}
