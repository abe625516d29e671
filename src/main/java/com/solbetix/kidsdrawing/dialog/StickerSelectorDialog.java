/*
 * Lets the user pick a sticker from a list of sticker groups that drives a grid of the selected
 * group's stickers. Tapping a sticker whose thumbnail file exists closes the dialog with that
 * sticker. The last chosen group id is stored in preferences and restored on open, falling back to
 * group 1. After layout, a message posted through the inherited handler scrolls the group list to
 * the restored group, and dismiss removes any copy still queued. Closing with the save button
 * leaves the selected sticker null.
 */
package com.solbetix.kidsdrawing.dialog;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.adapter.StickerGridAdapter;
import com.solbetix.kidsdrawing.adapter.StickerGroupAdapter;
import com.solbetix.kidsdrawing.core.Command;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.dialog.Base.BaseDialog;
import com.solbetix.kidsdrawing.model.ItemSticker;
import com.solbetix.kidsdrawing.model.ItemStickerGroup;
import com.solbetix.kidsdrawing.utility.Preference;

import java.io.File;
import java.util.ArrayList;

public class StickerSelectorDialog extends BaseDialog implements StickerGridAdapter.Callback {
	
	private ListView mListViewGroup;
	private GridView mGridView;
	private TextView mTvLicense;
	
	private StickerGroupAdapter mStickerGroupAdapter;
	private ArrayList<ItemStickerGroup> mGroupItemStickers;
	private ItemStickerGroup mCurrentItemStickerGroup;
	private ItemSticker mSelectItemSticker;
	
	public StickerSelectorDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_sticker_selector);
		
		mListViewGroup = findViewById(R.id.list_view_group);
		mGridView = findViewById(R.id.grid_view);
		mTvLicense = findViewById(R.id.tv_license);
		
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Misc.playEffectSound(getContext(), 3);
				dismiss();
			}
		});
		
		mGroupItemStickers = Misc.getStickerGroupData();
		// A first group holding no stickers is hidden from the list.
		if (mGroupItemStickers.get(0).itemStickers.size() == 0) {
			mGroupItemStickers.remove(0);
		}
		
		mStickerGroupAdapter = new StickerGroupAdapter(getContext(), mGroupItemStickers, new StickerGroupAdapter.Callback() {
			
			@Override
			public void onSelect(ItemStickerGroup itemStickerGroup) {
				// Re-tapping the current group does nothing. A different group swaps the grid
				// adapter and the license text, and saves its id.
				if (mCurrentItemStickerGroup == null ||
						itemStickerGroup == null ||
						!mCurrentItemStickerGroup.equals(itemStickerGroup) ) {
					
					Misc.playEffectSound(getContext(), 3);
					
					mCurrentItemStickerGroup = itemStickerGroup;
					mGridView.setAdapter(new StickerGridAdapter(getContext(), mCurrentItemStickerGroup, StickerSelectorDialog.this));
					
					mTvLicense.setText(mCurrentItemStickerGroup.licence);
					
					Preference.getInstance(getContext()).setConfig("SELECT_STICKER_GROUP_ID", mCurrentItemStickerGroup.groupId);

				}
			}
		});
		mListViewGroup.setAdapter(mStickerGroupAdapter);
		
		int selectGroupId = Preference.getInstance(getContext()).getConfig("SELECT_STICKER_GROUP_ID", 1);
		mCurrentItemStickerGroup = Misc.findItemStickerGroup(mGroupItemStickers, selectGroupId);
		
		// If the saved id no longer matches any group, fall back to id 1.
		if (mCurrentItemStickerGroup == null) {
			mCurrentItemStickerGroup = Misc.findItemStickerGroup(mGroupItemStickers, 1);
		}
		
		mGridView.setAdapter(new StickerGridAdapter(getContext(), mCurrentItemStickerGroup, this));
		mTvLicense.setText(mCurrentItemStickerGroup.licence);
		
		// The scroll is deferred to a message so it runs after onCreate returns and the list
		// already has its adapter.
		mHandler.sendEmptyMessage(Command.UI_GOTO_LIST_POSITION);
	}
	
	@Override
	protected void handleMessage(Message msg) {
		
		// Scroll the group list so the selected group is visible
		if ( msg.what == Command.UI_GOTO_LIST_POSITION ) {
			for (int i = 0; i < mGroupItemStickers.size(); ++i) {
				if ( mCurrentItemStickerGroup.groupId == mGroupItemStickers.get(i).groupId ) {
					// Groups in the first six positions are left unscrolled. For example, index 3
					// stays put, while index 8 is selected and scrolled into view.
					if ( i > 5 ) {
						mListViewGroup.setSelection( i );
						mListViewGroup.smoothScrollToPosition( i );
						mListViewGroup.invalidate();
					}
					break;
				}
			}
		}
		
		super.handleMessage(msg);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		mHandler.removeMessages(Command.UI_GOTO_LIST_POSITION);
	}
	
	@Override
	public void onSelect(ItemSticker itemSticker) {
		
		if ( itemSticker != null ) {
			File file = new File(Const.PATH_STICKER_IMAGE + "/" + itemSticker.thumbnail);
			// A missing or zero-length thumbnail blocks the choice and the dialog stays open; an
			// empty file is deleted. A null sticker skips this check and is accepted as the
			// selection.
			if ( !file.exists() || file.length() == 0 ) {
				if ( file.exists() && file.length() == 0 ) {
					file.delete();
				}
				return;
			}
		}
		
		Misc.playEffectSound(getContext(), 3);
		mSelectItemSticker = itemSticker;
		
		dismiss();
	}
	
	public ItemStickerGroup getSelectItemStickerGroup() {
		return mCurrentItemStickerGroup;
	}
	
	public ItemSticker getSelectItemSticker() {
		return mSelectItemSticker;
	}
}
