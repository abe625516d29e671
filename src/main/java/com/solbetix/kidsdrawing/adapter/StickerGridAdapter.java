/*
 * Fills a grid with the stickers of one ItemStickerGroup as fixed square ImageViews. Group 0 loads
 * local files with heavy subsampling, and group 1 uses bundled drawable resources. Any other group
 * loads each thumbnail from a cache folder under Const.PATH_STICKER_IMAGE, or from the remote
 * sticker server when the file is absent, and saves the download back. It also fetches the full
 * sticker image in the background when its file is missing or empty. Paths built from sticker
 * fields are checked with isInsideStickerFolder before they are read, deleted or written, and a
 * click passes the sticker to the Callback.
 */
package com.solbetix.kidsdrawing.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.model.ItemSticker;
import com.solbetix.kidsdrawing.model.ItemStickerGroup;
import com.solbetix.kidsdrawing.utility.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

public class StickerGridAdapter extends BaseAdapter {

	public interface Callback {
		void onSelect(ItemSticker itemSticker);
	}

	private LayoutInflater mInflater;
	private ItemStickerGroup mItemStickerGroup;
	private Context mContext;
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Used only for group 0: a sample size of 8 decodes at one eighth of each side, and EXACTLY
	 * scales the result to the view's size.
	 */
	private DisplayImageOptions mDisplayImageOptionsSampled;
	private Callback mCallback;

	public StickerGridAdapter(Context context, ItemStickerGroup itemStickerGroup, Callback callback) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItemStickerGroup = itemStickerGroup;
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
				.imageScaleType(ImageScaleType.EXACTLY)
				.decodingOptions(options)
				.considerExifParams(true)
				.build();

		Util.makeNoMedia(Const.PATH_STICKER_IMAGE + "/" + itemStickerGroup.groupId);
	}

	@Override
	public int getCount() {
		return mItemStickerGroup.itemStickers.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here; getView reads the group's list directly by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView ivSticker;

		// A view is built only when none is recycled: 80dp square with 10dp padding on each side,
		// which leaves a 60dp area for the sticker.
		if (convertView == null) {
			convertView = new ImageView(mContext);
			convertView.setLayoutParams(new AbsListView.LayoutParams(Util.getPixel(mContext, 80), Util.getPixel(mContext, 80)));
			((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_CENTER);

			int pixel = Util.getPixel(mContext, 10);
			convertView.setPadding(pixel, pixel, pixel, pixel);
		}

		final ItemSticker itemSticker = mItemStickerGroup.itemStickers.get(position);
		ivSticker = (ImageView) convertView;

		// The group id picks the image source: 0 means local files, 1 means app resources, and
		// anything else means the cache folder or the server.
		if (mItemStickerGroup.groupId == 0) {
			ImageLoader.getInstance().displayImage("file://" + itemSticker.filePath, ivSticker, mDisplayImageOptionsSampled, null);
		}
		else if (mItemStickerGroup.groupId == 1) {
			ivSticker.setImageResource(itemSticker.resourceThumbnailId);
		}
		else {
			// use the locally cached thumbnail if present, otherwise download it
			String path = itemSticker.thumbnail;
			File file = new File(Const.PATH_STICKER_IMAGE + "/" + itemSticker.thumbnail);
			// Worked out once per bind and captured by the listener below, so a save happens only
			// for a path that passed this check.
			final boolean thumbnailInFolder = isInsideStickerFolder(file);
			// A path outside the folder is never read locally and goes to the server instead. A
			// path inside it is used only if the file exists and is not empty.
			if (!thumbnailInFolder || !file.exists()) {
				path = "https://images.example/sticker/" + itemSticker.thumbnail;
			}
			else {
				// A zero-length file is deleted and the thumbnail fetched again.
				if (file.length() > 0) {
					path = "file:///" + file.getAbsolutePath();
				}
				else {
					file.delete();
					path = "https://images.example/sticker/" + itemSticker.thumbnail;
				}
			}

			// Cleared first so a recycled view does not keep showing the previous sticker while
			// the new one loads.
			ivSticker.setImageBitmap(null);
			ImageLoader.getInstance().displayImage(path, ivSticker, mDisplayImageOptions, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					// Only a result fetched over https is saved, and only to a path already checked
					// to lie inside the sticker folder. A local file load never rewrites itself.
					if (imageUri.startsWith("https://") && thumbnailInFolder) {
						Util.saveImageFileFromBitmap(bitmap, Const.PATH_STICKER_IMAGE + "/" + itemSticker.thumbnail);
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			// The full image is resolved under the same sticker folder as the thumbnail, using the
			// sticker's filePath.
			File fileOriginal = new File(Const.PATH_STICKER_IMAGE + "/" + itemSticker.filePath);

			// download the full sticker image in the background when it is missing or empty
			if (isInsideStickerFolder(fileOriginal) && (!fileOriginal.exists() || fileOriginal.length() == 0)) {
				// The empty file is deleted before the download so the save that follows starts
				// from nothing.
				if (fileOriginal.exists() && fileOriginal.length() == 0) {
					fileOriginal.delete();
				}
				// loadImage is not tied to a view, so the result is only written to disk and never
				// shown in this cell.
				ImageLoader.getInstance().loadImage("https://images.example/sticker/" + itemSticker.filePath, mDisplayImageOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
						// A failed or empty decode writes nothing, so the file stays missing and
						// is requested again on a later bind.
						if (bitmap != null) {
							Util.saveImageFileFromBitmap(bitmap, Const.PATH_STICKER_IMAGE + "/" + itemSticker.filePath);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			}
		}

		// The listener is set again on every bind so a recycled view reports the sticker now at
		// its position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallback != null) {
					mCallback.onSelect(itemSticker);
				}
			}
		});

		return convertView;
	}

	/**
	 * Both paths are made canonical, which resolves "..". With a base of /s/sticker, the path
	 * /s/sticker/../x.png becomes /s/x.png and fails. The trailing separator stops a sibling
	 * folder such as /s/sticker2 from matching. An IOException counts as outside.
	 */
	private static boolean isInsideStickerFolder(File file) {
		try {
			String base = new File(Const.PATH_STICKER_IMAGE + "/").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e) {
			return false;
		}
	}

}
