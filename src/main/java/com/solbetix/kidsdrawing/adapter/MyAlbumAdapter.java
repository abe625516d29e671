/*
 * Lists saved drawings as framed thumbnails decoded from their file paths, with a check mark shown
 * only in delete mode. A tap goes to Callback.onItemClick with the item and its position, and a
 * long press outside delete mode goes to onItemLongClick. setDeleteMode only changes the flag;
 * check marks are set while binding, so the caller must refresh the list for the change to show.
 */
package com.solbetix.kidsdrawing.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.model.ItemAlbum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyAlbumAdapter extends RecyclerView.Adapter<MyAlbumAdapter.ViewHolder> {

    private ArrayList<ItemAlbum> mItemAlbums = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mInflater;
    private Callback mCallback;
    private DisplayImageOptions mDisplayImageOptions;

    private boolean mbDeleteMode = false;

    public MyAlbumAdapter(Context context, ArrayList<ItemAlbum> itemAlbums) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each dimension, so a 2048×1536 drawing becomes a 512×384 bitmap.
        options.inSampleSize = 4;
        options.inDither = true;

        mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .decodingOptions(options)
                .considerExifParams(true)
                .build();

        mItemAlbums = itemAlbums;
    }

    @Override
    public MyAlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_album, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyAlbumAdapter.ViewHolder holder, final int position) {
        final ItemAlbum itemAlbum = mItemAlbums.get(position);

        ImageView ivPicture;
        // frameType 0 selects the first frame and picture slot; every other value selects the
        // second, and the unused slot is hidden.
        if (itemAlbum.frameType == 0) {
            holder.ivFrame.setBackgroundResource(R.drawable.selector_album_frame_0);
            ivPicture = holder.ivPicture1;

            holder.ivPicture1.setVisibility(View.VISIBLE);
            holder.ivPicture2.setVisibility(View.GONE);
        } else {
            holder.ivFrame.setBackgroundResource(R.drawable.selector_album_frame_1);
            ivPicture = holder.ivPicture2;

            holder.ivPicture1.setVisibility(View.GONE);
            holder.ivPicture2.setVisibility(View.VISIBLE);
        }

        // The check state comes from the item on every bind, whether or not the mark is visible.
        holder.ivCheck.setSelected(itemAlbum.bCheck);

        if (mbDeleteMode) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        // Cleared first so a recycled holder does not show the previous drawing while the new one
        // loads.
        ivPicture.setImageBitmap(null);
        // The stored path is turned into a file URI for the image loader.
        ImageLoader.getInstance().displayImage("file:///" + itemAlbum.filePath, ivPicture, mDisplayImageOptions, null);

        holder.vContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallback != null) {
                    // Reports the position captured when this holder was last bound.
                    mCallback.onItemClick(itemAlbum, position);
                }
            }
        });

        holder.vContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // In delete mode the long press returns false and is left unhandled.
                if (!mbDeleteMode) {
                    mCallback.onItemLongClick(itemAlbum);
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItemAlbums.size();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        public void onItemClick(ItemAlbum itemAlbum, int position);

        public void onItemLongClick(ItemAlbum itemAlbum);
    }

    public void setDeleteMode(boolean bDeleteMode) {
        mbDeleteMode = bDeleteMode;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View vContainer;
        private ImageView ivFrame;
        private ImageView ivPicture1;
        private ImageView ivPicture2;
        private ImageView ivCheck;

        public ViewHolder(View view) {
            super(view);

            vContainer = view.findViewById(R.id.container);
            ivFrame = view.findViewById(R.id.iv_frame);
            ivPicture1 = view.findViewById(R.id.iv_picture1);
            ivPicture2 = view.findViewById(R.id.iv_picture2);
            ivCheck = view.findViewById(R.id.iv_check);
        }
    }

}
