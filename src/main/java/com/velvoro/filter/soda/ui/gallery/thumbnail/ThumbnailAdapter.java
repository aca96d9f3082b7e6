/*
 * Supplies a RecyclerView with thumbnail cells built from a list of ImageInfo, which a caller
 * fills, replaces and shortens one index at a time through the ThumbnailAdapterInterface methods.
 * Binding a holder starts an image load for its picture, or shows an error look when the picture
 * is unavailable. Binding also wires a click that passes the picture, its image view and its
 * on-screen geometry to the ItemClickListener. The adapter keeps the set of currently bound
 * holders so a picture's image view can be found by id. It adds each bound picture's id to the
 * SelectedPaths singleton and removes it again when the holder is recycled.
 */
package com.velvoro.filter.soda.ui.gallery.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velvoro.filter.camera_common.media.album.ImageInfo;
import com.velvoro.filter.camera_common.util.Logger;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.glide.ThumbnailEncoder;
import com.velvoro.filter.soda.glide.ThumbnailScaler;
import com.velvoro.filter.soda.ui.gallery.selection.SelectedPaths;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ThumbnailAdapter extends RecyclerView.Adapter implements ThumbnailAdapterInterface {
    private static final String TAG = ThumbnailAdapter.class.getSimpleName();
    /**
     * clear and truncate replace this reference rather than emptying it; after truncate it holds a
     * subList view of the earlier list.
     */
    private List<ImageInfo> pictures;
    private final RequestManager glideManager;
    private ItemClickListener itemClickListener;
    /**
     * Holders between bind and recycle; getViewByPictureId searches only these, so pictures that
     * are off screen and recycled cannot be found.
     */
    private Set<PictureHolder> boundHolders;
    private final Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPictureHolder((PictureHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPictureHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        unbindPictureHolder((PictureHolder) holder);
    }

    interface ItemClickListener {
        void onItemClick(final ImageInfo info, final View sharedElementView, final int position,
                         final Point startPoint, final Point endPoint);
    }

    public ThumbnailAdapter(RequestManager glideManager, Context context, ItemClickListener itemClickListener) {
        this.glideManager = glideManager;
        this.context = context;
        this.itemClickListener = itemClickListener;

        pictures = new ArrayList<>();
        boundHolders = new HashSet<>();
    }

    public PictureHolder createPictureHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.gallery_thumbnail_item, parent, false);
        return new PictureHolder(v);
    }

    /**
     * The click lambda captures position at bind time. startPoint is the cell's x and y within its
     * parent, and endPoint is the cell's width and height rather than a corner. For example, a 300
     * by 300 cell at x 310, y 0 gives a start of (310, 0) and an end of (300, 300).
     */
    public void bindPictureHolder(PictureHolder holder, final int position) {
        holder.bind(pictures.get(position));
        holder.setClickListener(v -> {
            final Point startPoint = new Point((int)v.getX(), (int)v.getY());
            final Point endPoint = new Point(v.getWidth(), v.getHeight());

            itemClickListener.onItemClick(holder.picture, holder.pictureImage, position, startPoint, endPoint);
        });
        boundHolders.add(holder);

        // Paired with the removal in unbindPictureHolder when this holder is recycled.
        SelectedPaths.INSTANCE.getPaths().add(holder.picture.getId());
    }

    /**
     * Calls the base onViewRecycled directly, because calling this class's override would lead
     * straight back here.
     */
    public void unbindPictureHolder(PictureHolder holder) {
        super.onViewRecycled(holder);
        boundHolders.remove(holder);

        SelectedPaths.INSTANCE.getPaths().remove(holder.picture.getId());
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    @Override
    public void clear() {
        // Installs a new empty list and then redraws the whole grid.
        pictures = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public void updatePicture(ImageInfo picture, final int idx) {
        if (pictures == null) {
            pictures =  new ArrayList<>();
        }

        ImageInfo pic;
        if (pictures.size() <= idx) {
            pic = null;
        } else {
            pic = pictures.get(idx);
        }

        if (pic == null) {
            pictures.add(picture);
            notifyItemInserted(idx);
        } else {
            if (!pic.equals(picture)) {
                pictures.set(idx, picture);
                notifyItemChanged(idx);
            }
        }
    }

    @Override
    public void truncate(int idx) {
        // The size is read before the list is replaced, because it is needed for the removed
        // count.
        int loadCount = pictures.size();
        // Keeps indices below idx and reports the rest as removed. For example, 10 pictures with
        // idx 7 become indices 0 to 6, and 3 removals starting at position 7 are reported. An idx
        // at or beyond the size changes nothing.
        if (pictures.size() > idx) {
            pictures = pictures.subList(0, idx);
            notifyItemRangeRemoved(idx, loadCount-idx);
        }
    }

    @Override
    public View getViewByPictureId(String id) {
        for (PictureHolder holder : boundHolders) {
            if (holder.picture.getId().equals(id)) {
                return holder.pictureImage;
            }
        }
        return null;
    }

    /**
     * Acts as its own Glide request listener, so it can switch the image's scale type between a
     * loaded bitmap and the error icon.
     */
    class PictureHolder extends RecyclerView.ViewHolder
            implements RequestListener<String, Bitmap> {
        private Unbinder unbinder;

        @BindView(R.id.gallery_thumbnail_container) public View container;
        @BindView(R.id.gallery_thumbnail_image) public ImageView pictureImage;

        @BindDrawable(R.drawable.ic_thumb_no_img) public Drawable errorDrawable;
        @BindColor(R.color.background_no_image) public int errorBackGroundColor;

        private ImageInfo picture;

        public PictureHolder(View mainView) {
            super(mainView);

            unbinder = ButterKnife.bind(this, mainView);
        }

        public void bind(ImageInfo picture) {
            this.picture = picture;
            // Clears an error background that a recycled holder may still carry from an earlier
            // failed picture.
            pictureImage.setBackgroundColor(0);

            // The transition name is the picture id, the same key that getViewByPictureId matches
            // on.
            pictureImage.setTransitionName(this.picture.getId());

            if (picture.isAvailable()) {
                String localUrl = picture.getPath();
                // Decodes to an RGB_565 bitmap and caches the transformed result on disk. The
                // cache key includes a signature built from the picture's modified date and
                // orientation, so a changed or rotated file does not reuse an old cache entry.
                glideManager.load(localUrl)
                        .asBitmap()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .transform(new ThumbnailScaler(context,
                                            2,
                                            ThumbnailScaler.Type.BIGGER_BOTH))
                        .encoder(new ThumbnailEncoder())
                        .cacheDecoder(new com.bumptech.glide.load.resource.file.FileToStreamDecoder<>(new ThumbnailScaler(context, 2)))
                        .signature(new com.bumptech.glide.signature.MediaStoreSignature("",
                                            picture.getDateModified(),
                                            picture.getOrientation()))
                        .animate(R.anim.alpha_fade_in_default)
                        .centerCrop()
                        .listener(this)
                        .into(pictureImage);
            } else {
                Logger.log(TAG, "updatePicture: " + picture.getPath());
                // A load still running for this holder's previous picture would cover the error.
                Glide.clear(pictureImage);
                // Applies the same error look that a failed load would, passing no exception,
                // model or target.
                onException(null, null, null, true);
            }
        }

        public void setClickListener(final View.OnClickListener clickListener) {
            container.setOnClickListener(clickListener);
        }

        /**
         * Returning true tells Glide the failure is handled, so Glide sets no error image of its
         * own. The icon is centered rather than cropped, over the error background color.
         */
        @Override
        public boolean onException(Exception e, String model,
                                   Target<Bitmap> target, boolean isFirstResource) {
            pictureImage.setScaleType(ImageView.ScaleType.CENTER);
            pictureImage.setImageDrawable(errorDrawable);
            pictureImage.setBackgroundColor(errorBackGroundColor);
            return true;
        }

        /**
         * Restores center crop after an earlier error switched the view to CENTER. Returns false
         * so Glide still places the bitmap into the view with the fade-in animation.
         */
        @Override
        public boolean onResourceReady(Bitmap resource, String model,
                                       Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
            pictureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return false;
        }
    }
}
