/*
 * Builds a yes/no or gallery/camera popup whose layout, background and buttons all depend on the
 * mode passed to the constructor, and records which button closed it. Callers show it and read
 * getChoice once it is dismissed. The choice starts as CHOICE_NO, so a popup closed any other way
 * reads as no.
 */
package com.solbetix.kidsdrawing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.core.Misc;

public class PopupDialog extends Dialog implements View.OnClickListener {
	
	public static int MODE_EXIT 				= 0;
	public static int MODE_SAVE 				= 1;
	public static int MODE_DELETE 			= 2;
	public static int MODE_STICKER_CHOICE 	= 3;
	public static int MODE_STICKER_EXPLAIN 	= 4;
	
	public static int CHOICE_YES 	= 0;
	public static int CHOICE_NO 	= 1;
	public static int CHOICE_GALLERY 	= 2;
	public static int CHOICE_CAMERA 	= 3;
	
	private int mMode;
	private int mChoice;
	
	public PopupDialog(Context context, int mode) {
		super(context);
		// The window feature has to be requested before setContentView adds content. The
		// transparent background leaves only the container's mode-specific image visible.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		mMode = mode;
		mChoice = CHOICE_NO;
		
		if (mMode == MODE_STICKER_CHOICE) {
			setContentView(R.layout.layout_popup_sticker);
		} else if (mMode == MODE_STICKER_EXPLAIN) {
			setContentView(R.layout.layout_popup_sticker_explain);
		} else {
			setContentView(R.layout.layout_popup);
		}
		
		View container = findViewById(R.id.container);
		// MODE_STICKER_CHOICE gets no background here and keeps whatever its layout defines.
		if ( mMode == MODE_EXIT) {
			container.setBackgroundResource(R.mipmap.background_goout_popup);
		} else if ( mMode == MODE_DELETE) {
			container.setBackgroundResource(R.mipmap.background_delete_popup);
		} else if ( mMode == MODE_SAVE) {
			container.setBackgroundResource(R.mipmap.background_done_popup);
		} else if ( mMode == MODE_STICKER_EXPLAIN) {
			container.setBackgroundResource(R.mipmap.background_popup);
		}
		
		// Listeners go only on the buttons each mode's layout contains: gallery and camera, a
		// single yes, or yes and no.
		if (mMode == MODE_STICKER_CHOICE) {
			findViewById(R.id.iv_gallery).setOnClickListener(this);
			findViewById(R.id.iv_camera).setOnClickListener(this);
		} else if (mMode == MODE_STICKER_EXPLAIN) {
			findViewById(R.id.iv_yes).setOnClickListener(this);
		} else {
			findViewById(R.id.iv_yes).setOnClickListener(this);
			findViewById(R.id.iv_no).setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		int viewId = v.getId();
		
		Misc.playEffectSound(getContext(), 3);
		
		// Any other view keeps the previous choice, but every tap still dismisses the popup.
		if (viewId == R.id.iv_yes) {
			mChoice = CHOICE_YES;
		} else if (viewId == R.id.iv_no) {
			mChoice = CHOICE_NO;
		} else if (viewId == R.id.iv_gallery) {
			mChoice = CHOICE_GALLERY;
		} else if (viewId == R.id.iv_camera) {
			mChoice = CHOICE_CAMERA;
		}
		
		dismiss();
	}
	
	public int getChoice() {
		return mChoice;
	}
}
