/*
 * Shows a list of ItemSticker entries as RecyclerView cells, each with a frame, a picture loaded
 * from a local file through Universal Image Loader, and a check mark. An entry marked isPlus gets
 * its own frame and no picture. Clicks and long clicks go to the Callback given to setCallback.
 * setDeleteMode decides whether check marks show and whether a long click is consumed, and it only
 * affects cells bound after the call. setData swaps in a new list and rebinds every cell.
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
import com.solbetix.kidsdrawing.model.ItemSticker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

	public interface Callback {
		void onItemClick(ItemSticker itemMySticker, int nIndex);
		void onItemLongClick(ItemSticker itemMySticker);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Root view of the cell; both click listeners are attached here rather than to the images.
		 */
		private View vContainer;
		private ImageView ivFrame;
		private ImageView ivCheck;
		private ImageView ivPicture1;

		public ViewHolder(View v) {
			super(v);
			vContainer = v.findViewById(R.id.container);
			ivFrame = v.findViewById(R.id.iv_frame);
			ivPicture1 = v.findViewById(R.id.iv_picture1);
			ivCheck = v.findViewById(R.id.iv_check);
		}
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ItemSticker> mItemStickers = new ArrayList<>();
	private Callback mCallback;
	/**
	 * Read when a cell is bound and again when a long click arrives, so a change shows in cells
	 * only after they are rebound.
	 */
	private boolean mbDeleteMode = false;
	private DisplayImageOptions mDisplayImageOptions;

	public StickerAdapter(Context context, ArrayList<ItemSticker> itemMyStickers) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height, so a 1200x800 file
		// becomes a 300x200 bitmap with one sixteenth of the pixels.
		options.inSampleSize = 4;
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.decodingOptions(options)
				.considerExifParams(true)
				.build();

		// The caller's list is kept by reference, so later changes to it appear the next time
		// cells are bound.
		mItemStickers = itemMyStickers;
	}

	@Override
	public StickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = mInflater.inflate(R.layout.item_sticker, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final ItemSticker itemMySticker = mItemStickers.get(position);
		if (itemMySticker.isPlus) {
			holder.ivCheck.setVisibility(View.GONE);
			holder.ivFrame.setBackgroundResource(R.drawable.selector_sticker_plus_frame);
			// A recycled holder may still have a file load pending from an earlier entry;
			// cancelling it stops that bitmap from landing on the plus cell.
			ImageLoader.getInstance().cancelDisplayTask(holder.ivPicture1);
			holder.ivPicture1.setImageBitmap(null);
		}
		else {
			// A frameType of 0 picks frame 0, and any other value picks frame 1.
			if (itemMySticker.frameType == 0) {
				holder.ivFrame.setBackgroundResource(R.drawable.selector_sticker_frame_0);
			}
			else {
				holder.ivFrame.setBackgroundResource(R.drawable.selector_sticker_frame_1);
			}

			// The selected state is set even when the check mark is hidden, so it is already
			// correct once delete mode shows it.
			holder.ivCheck.setSelected(itemMySticker.bCheck);

			if (mbDeleteMode) {
				holder.ivCheck.setVisibility(View.VISIBLE);
			}
			else {
				holder.ivCheck.setVisibility(View.GONE);
			}

			// Clearing first keeps the previous entry's bitmap from showing in a recycled holder
			// while the new file loads.
			holder.ivPicture1.setImageBitmap(null);
			ImageLoader.getInstance().displayImage("file:///" + itemMySticker.filePath, holder.ivPicture1, mDisplayImageOptions, null);
		}

		holder.vContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					// The position captured at bind time is passed on, and not a position looked
					// up at click time.
					mCallback.onItemClick(itemMySticker, position);
				}
			}
		});

		holder.vContainer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				boolean bConsumed = false;
				// In delete mode the long click returns false and is not reported, so it is left
				// unconsumed.
				if (!mbDeleteMode) {
					mCallback.onItemLongClick(itemMySticker);
					bConsumed = true;
				}
				return bConsumed;
			}
		});

	}

	@Override
	public int getItemCount() {
		return mItemStickers.size();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public void setDeleteMode(boolean bDeleteMode) {
		mbDeleteMode = bDeleteMode;
	}

	public void setData(ArrayList<ItemSticker> itemMyStickers) {
		mItemStickers = itemMyStickers;
		notifyDataSetChanged();
	}

}
