/*
 * Lists sticker groups as cells, each showing the group's first sticker as its icon, a badge when
 * isNew is 1, and a check mark on the selected group. The selection starts from the stored
 * SELECT_STICKER_GROUP_ID preference and falls back to group 1 when no group in the list has that
 * id. Group 0 icons load from a local file, group 1 icons from a drawable resource, and other
 * groups from the remote sticker server. A click passes the group to the Callback, moves the check
 * mark and rebinds every cell.
 */
package com.solbetix.kidsdrawing.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.model.ItemSticker;
import com.solbetix.kidsdrawing.model.ItemStickerGroup;
import com.solbetix.kidsdrawing.utility.Preference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class StickerGroupAdapter extends BaseAdapter {

	public interface Callback {
		void onSelect(ItemStickerGroup itemStickerGroup);
	}

	/**
	 * Stored in the row view's tag so a recycled row finds its child views without calling
	 * findViewById again.
	 */
	private class Holder {
		ImageView ivSticker;
		ImageView ivCheck;
		ImageView ivNew;
	}

	private Context mContext;
	private ArrayList<ItemStickerGroup> mItemStickerGroups;
	private LayoutInflater mInflater;
	private Callback mCallback;
	/**
	 * Holds a group id, not a list position, so the check mark follows the group if the list order
	 * changes.
	 */
	private int mSelectGroupId;

	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Used for group 0 icons: a sample size of 8 decodes at one eighth of each side, which is
	 * enough for a small icon.
	 */
	private DisplayImageOptions mDisplayImageOptionsSampled;

	public StickerGroupAdapter(Context context, ArrayList<ItemStickerGroup> itemStickerGroups, Callback callback) {
		mContext = context;
		mItemStickerGroups = itemStickerGroups;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mCallback = callback;

		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		mDisplayImageOptionsSampled = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.decodingOptions(options)
				.considerExifParams(true)
				.build();

		mSelectGroupId = Preference.getInstance(mContext).getConfig("SELECT_STICKER_GROUP_ID", 1);
		// A stored id with no matching group in the list falls back to 1.
		if (Misc.findItemStickerGroup(mItemStickerGroups, mSelectGroupId) == null) mSelectGroupId = 1;
	}

	@Override
	public int getCount() {
		return mItemStickerGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_sticker_group, parent, false);

			holder = new Holder();
			holder.ivSticker = convertView.findViewById(R.id.iv_sticker);
			holder.ivNew = convertView.findViewById(R.id.iv_new);
			holder.ivCheck = convertView.findViewById(R.id.iv_check);

			convertView.setTag(holder);
		}

		final ItemStickerGroup itemStickerGroup = mItemStickerGroups.get(position);
		// Every group needs at least one sticker; an empty group makes get(0) throw
		// IndexOutOfBoundsException.
		ItemSticker itemSticker = itemStickerGroup.itemStickers.get(0);
		holder = (Holder) convertView.getTag();

		// Only the value 1 shows the badge; any other value hides it, which resets recycled rows.
		if (itemStickerGroup.isNew == 1) {
			holder.ivNew.setVisibility(View.VISIBLE);
		}
		else {
			holder.ivNew.setVisibility(View.GONE);
		}
		if (itemStickerGroup.groupId == mSelectGroupId) {
			holder.ivCheck.setVisibility(View.VISIBLE);
		}
		else {
			holder.ivCheck.setVisibility(View.GONE);
		}

		// Cleared first so a recycled row does not show the previous group's icon while the new
		// one loads.
		holder.ivSticker.setImageBitmap(null);
		if (itemStickerGroup.groupId == 0) {
			ImageLoader.getInstance().displayImage("file://" + itemSticker.filePath, holder.ivSticker, mDisplayImageOptionsSampled, null);
		}
		else if (itemStickerGroup.groupId == 1) {
			holder.ivSticker.setImageResource(itemSticker.resourceThumbnailId);
		}
		else {
			ImageLoader.getInstance().displayImage("https://images.example/sticker/" + itemSticker.thumbnail, holder.ivSticker, mDisplayImageOptions, null);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection moves only when a Callback is set; without one, a click changes
				// nothing.
				if (mCallback != null) {
					mCallback.onSelect(itemStickerGroup);
					mSelectGroupId = itemStickerGroup.groupId;
					// A full rebind is needed because both the old and the new selected rows must
					// update their check marks.
					notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

}
