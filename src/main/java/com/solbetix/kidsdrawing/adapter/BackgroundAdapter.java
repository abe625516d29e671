/*
 * Shows background entries as rounded thumbnails, marking entries that hold several images and
 * entries flagged as new. A remote thumbnail is read from a local copy in Const.PATH_IMAGE when
 * one exists, and any remote thumbnail that finishes loading is saved there, so later binds read
 * it from disk. Every file path built from a URL's name is checked with isInsideImageFolder before
 * it is read, deleted or written. Taps go to the Callback set through setCallback.
 */
package com.solbetix.kidsdrawing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.Static;
import com.solbetix.kidsdrawing.model.ItemBackgroundImage;
import com.solbetix.kidsdrawing.utility.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {

    private ArrayList<ItemBackgroundImage> mItemBackgroundImages = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mInflater;
    private Callback mCallback;
    private DisplayImageOptions mDisplayImageOptions;

    public BackgroundAdapter(Context context, ArrayList<ItemBackgroundImage> itembackgroundImages) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Example: for lcdGroup 2 the corner radius is 25 × 1.8 = 45 before Util.getPixel converts
        // it; any group other than 1 or 2 keeps 25.
        float fScale = 1;
        if (Static.lcdGroup == 1) {
            fScale = 1.5f;
        } else if (Static.lcdGroup == 2) {
            fScale = 1.8f;
        }

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(Util.getPixel(mContext, 25 * fScale)))
                .build();

        // Keeps the caller's list by reference, so later changes to it show up once the adapter is
        // notified.
        mItemBackgroundImages = itembackgroundImages;
    }

    @Override
    public BackgroundAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_image, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final BackgroundAdapter.ViewHolder holder, int position) {
        final ItemBackgroundImage itemBackgroundImage = mItemBackgroundImages.get(position);

        // The category frame appears only for entries holding two or more images.
        if (itemBackgroundImage.itemBackgroundImages.size() < 2) {
            holder.ivFrameCategory.setVisibility(View.GONE);
        } else {
            holder.ivFrameCategory.setVisibility(View.VISIBLE);
        }

        if (itemBackgroundImage.bNew) {
            holder.ivNew.setVisibility(View.VISIBLE);
        } else {
            holder.ivNew.setVisibility(View.GONE);
        }

        // Cleared first so a recycled holder does not show the previous entry's thumbnail while
        // the new one loads.
        holder.ivImage.setImageBitmap(null);

        String fileName = Util.getFileName(itemBackgroundImage.thumbnailUrl);
        String url = itemBackgroundImage.thumbnailUrl;

        // Prefer a locally cached copy of a remote thumbnail
        if (!itemBackgroundImage.thumbnailUrl.startsWith("assets://")) {
            File f = new File(Const.PATH_IMAGE + "/" + fileName);
            // A name that resolves outside the image folder is neither read nor deleted; a
            // zero-length copy is deleted so the remote URL is fetched again.
            if (isInsideImageFolder(f) && f.exists()) {
                if (f.length() > 0) {
                    url = "file://" + f.getAbsolutePath();
                } else {
                    f.delete();
                }
            }
        }

        ImageLoader.getInstance().displayImage(url, holder.ivImage, mDisplayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                // Only remote URIs are saved, and only when the derived name stays inside the
                // image folder; file and asset sources are already local.
                if (!imageUri.startsWith("file://") && !imageUri.startsWith("assets://")) {
                    String fileName = Util.getFileName(imageUri);
                    if (isInsideImageFolder(new File(Const.PATH_IMAGE + "/" + fileName))) {
                        Util.saveImageFileFromBitmap(bitmap, Const.PATH_IMAGE + "/" + fileName);
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Replaced on every bind, so it always reports the entry this holder currently shows.
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    mCallback.onItemClick(itemBackgroundImage);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemBackgroundImages.size();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Compares canonical paths, so ../ segments and links are resolved first; the trailing
     * separator stops a sibling such as images2 from matching a base of images; an I/O error
     * counts as outside.
     */
    private static boolean isInsideImageFolder(File f) {
        try {
            String base = new File(Const.PATH_IMAGE).getCanonicalPath();
            return f.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public interface Callback {
        public void onItemClick(ItemBackgroundImage itemBackgroundImage);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private ImageView ivFrameCategory;
        private ImageView ivNew;

        public ViewHolder(View view) {
            super(view);
            ivImage = view.findViewById(R.id.image_view);
            ivFrameCategory = view.findViewById(R.id.iv_frame_category);
            ivNew = view.findViewById(R.id.iv_new);
        }
    }

}
