/*
 * Feeds a RecyclerView list of album folders, where each row shows a cover image, a name and a
 * picture count, and a tap on a row reports its folder to the FolderClickListener. setFolders,
 * reached through FolderDataView, merges a new list into the held one position by position and
 * sends fine-grained change notifications instead of a full reload. Each FolderHolder loads its
 * cover through the shared Glide RequestManager, requests it again after its first layout pass,
 * and switches between cover and placeholder styling in the request listener callbacks.
 */
package com.velvoro.filter.soda.ui.gallery.folder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velvoro.filter.camera_common.media.album.AlbumFolder;
import com.velvoro.filter.camera_common.media.album.ContentInfo;
import com.velvoro.filter.soda.App;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.util.TextUtil;
import com.velvoro.filter.soda.ui.common.CharacterWrapTextView;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter implements FolderDataView {
    private static final String TAG = "FolderAdapter";
    private final RequestManager glide;
    /**
     * Starts empty, so getItemCount is zero until setFolders is first called.
     */
    private List<AlbumFolder> folders;
    private FolderClickListener listener;

    public FolderAdapter(RequestManager glide, FolderClickListener listener) {
        this.glide = glide;
        this.listener = listener;
        this.folders = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFolderHolder only ever returns FolderHolder instances.
        bindFolderHolder((FolderHolder) holder, position);
    }

    public FolderHolder createFolderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_folder_item, parent, false);
        return new FolderHolder(view);
    }

    public void bindFolderHolder(FolderHolder holder, int position) {
        holder.bindFolder(folders.get(position));
        // The lambda reads holder.folder when the click happens, so a recycled holder reports
        // whichever folder it was last bound to.
        holder.setClickListener(v -> listener.onFolderClick(holder.folder));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    // Trims the list to the new size, then replaces only the entries that differ and appends the
    // new ones.
    @Override
    public void setFolders(List<AlbumFolder> folders) {
        if (this.folders == null) {
            this.folders = new ArrayList<>();
        }
        int prevOldSize = this.folders.size();
        // Example: with 5 held folders and 3 incoming, the first 3 are kept and a removal of 2
        // items starting at position 3 is reported.
        if (this.folders.size() > folders.size()) {
            this.folders = this.folders.subList(0, folders.size());
            notifyItemRangeRemoved(folders.size(), prevOldSize - folders.size());
        }
        // Example: with 3 held and 5 incoming, positions 0 to 2 are compared and reported as
        // changed only when unequal, while positions 3 and 4 find no old folder, so those are
        // appended and reported as inserted.
        for (int i = 0; i < folders.size(); i++) {
            AlbumFolder oldFolder = this.folders.size() > i ? this.folders.get(i) : null;
            AlbumFolder newFolder = folders.size() > i ? folders.get(i) : null;
            if (updateFolder(i, oldFolder, newFolder)) {
                if (oldFolder == null) {
                    notifyItemInserted(i);
                } else {
                    notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Returns false and leaves the list untouched when the two folders are equal by equals.
     * Otherwise it writes newFolder over the slot, or appends it when position equals the list
     * size, and returns true.
     */
    private boolean updateFolder(int position, AlbumFolder oldFolder, AlbumFolder newFolder) {
        if (oldFolder != null && oldFolder.equals(newFolder)) {
            return false;
        }
        if (folders.size() > position) {
            folders.set(position, newFolder);
        } else {
            folders.add(position, newFolder);
        }
        return true;
    }

    /**
     * One row of the list. It listens to its image view's layout so the cover can be requested
     * again once the view is laid out, and it receives Glide results so it can style the image
     * view.
     */
    protected class FolderHolder extends RecyclerView.ViewHolder implements ViewTreeObserver.OnGlobalLayoutListener, RequestListener<String, Bitmap> {
        @BindView(R.id.gallery_holder_container)
        public View container;
        @BindView(R.id.gallery_folder_image)
        public ImageView folderImage;
        @BindView(R.id.gallery_folder_name)
        public CharacterWrapTextView folderName;
        @BindView(R.id.gallery_folder_number)
        public TextView folderNumber;
        @BindColor(R.color.background_no_image)
        public int errorBackGroundColor;
        @BindDrawable(R.drawable.ic_thumb_no_img)
        public Drawable errorDrawable;
        private Unbinder unbinder;
        private AlbumFolder folder;
        /**
         * Cover path of the bound folder, kept so onGlobalLayout can repeat the same request.
         */
        private String imageUrl;

        FolderHolder(View itemView) {
            super(itemView);
            unbinder = ButterKnife.bind(this, itemView);
        }

        private void bindFolder(AlbumFolder folder) {
            this.folder = folder;
            // The TOTAL category folder shows a localized label instead of its own name.
            String name = folder.getCategory() == ContentInfo.Category.TOTAL ? App.getResString(R.string.all_picture) : this.folder.getName();
            folderName.setText(TextUtil.toText(name));
            folderNumber.setText(String.valueOf(folder.getCount()));
            // The listener fires after the next layout pass, and onGlobalLayout removes it again.
            folderImage.getViewTreeObserver().addOnGlobalLayoutListener(this);

            imageUrl = folder.getCoverPath();
            loadImage();
        }

        private void setClickListener(View.OnClickListener listener) {
            container.setOnClickListener(listener);
        }

        private void loadImage() {
            // Decodes the cover as a full-color ARGB_8888 bitmap center-cropped to the view, with
            // this holder receiving the success and failure callbacks.
            glide.load(imageUrl)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .centerCrop()
                    .listener(this)
                    .into(folderImage);
        }

        @Override
        public void onGlobalLayout() {
            folderImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            loadImage();
        }

        @Override
        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            folderImage.setScaleType(ImageView.ScaleType.CENTER);
            folderImage.setImageDrawable(errorDrawable);
            folderImage.setBackgroundColor(errorBackGroundColor);
            // Returning true tells Glide the failure is handled, so the placeholder drawable and
            // background color set here stay in place.
            return true;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Undoes the placeholder styling that a failed cover left on this recycled holder.
            folderImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            folderImage.setBackgroundColor(0);
            // Returning false lets Glide put the bitmap into the view itself.
            return false;
        }

    }

    /**
     * Implemented by the fragment, which forwards the tapped folder to its presenter.
     */
    interface FolderClickListener {
        void onFolderClick(AlbumFolder folder);
    }
}
