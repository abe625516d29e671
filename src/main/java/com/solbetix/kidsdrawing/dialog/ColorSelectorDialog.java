/*
 * Shows a color palette grid plus five recently used colors, records the tapped color and closes
 * itself. The caller reads the result with getSelectColor after dismissal. onCreate fills the five
 * recent views from preferences, so it must run before any click arrives. Picking a palette color,
 * unlike a recent one, writes that color to the front of the stored recent list.
 */
package com.solbetix.kidsdrawing.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.adapter.ColorSelectorAdapter;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.utility.Preference;
import com.solbetix.kidsdrawing.view.ColorSelectorView;

public class ColorSelectorDialog extends Dialog implements View.OnClickListener {
	
	private Preference mPreference;
	private GridView mGridView;
	/**
	 * Recent colors as last read from preferences; index 0 is the newest and matches key
	 * USER_COLOR_0.
	 */
	private int[] mUserColor = new int[5];
	/**
	 * Holds 0 until a color is tapped, so a dialog closed without a choice reports 0.
	 */
	private int mSelectColor = 0;
	private ColorSelectorView[] mColorSelectorViews;
	
	public ColorSelectorDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_color_selector);
		
		mPreference = Preference.getInstance(getContext());
		
		mGridView = findViewById(R.id.grid_view);
		
		mGridView.setAdapter(new ColorSelectorAdapter(getContext(), this));
		
		mColorSelectorViews = new ColorSelectorView[5];
		mColorSelectorViews[0] = findViewById(R.id.iv_color0);
		mColorSelectorViews[1] = findViewById(R.id.iv_color1);
		mColorSelectorViews[2] = findViewById(R.id.iv_color2);
		mColorSelectorViews[3] = findViewById(R.id.iv_color3);
		mColorSelectorViews[4] = findViewById(R.id.iv_color4);
		
		for (int i = 0; i<mColorSelectorViews.length; i++) {
			mColorSelectorViews[i].setOnClickListener(this);
		}
		
		readUserColors();
	}
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		Misc.playEffectSound(getContext(), 3);
		
		// A tap on one of the five recent views only selects it. Any other ColorSelectorView
		// reaching this listener, which the adapter receives, also updates the recent list.
		if (viewId == R.id.iv_color0 ||
				viewId == R.id.iv_color1 ||
				viewId == R.id.iv_color2 ||
				viewId == R.id.iv_color3 ||
				viewId == R.id.iv_color4) {
			mSelectColor = ((ColorSelectorView)v).getColor();
			dismiss();
		} else if (v instanceof ColorSelectorView) {
			mSelectColor = ((ColorSelectorView)v).getColor();
			saveUserColors(mSelectColor);
			dismiss();
		}
	}
	
	private void readUserColors() {
		mUserColor[0] = mPreference.getConfig("USER_COLOR_0", Color.RED);
		mUserColor[1] = mPreference.getConfig("USER_COLOR_1", Color.BLUE);
		mUserColor[2] = mPreference.getConfig("USER_COLOR_2", Color.GREEN);
		mUserColor[3] = mPreference.getConfig("USER_COLOR_3", Color.YELLOW);
		mUserColor[4] = mPreference.getConfig("USER_COLOR_4", Color.BLACK);
		
		for (int i=0; i<mColorSelectorViews.length; i++) {
			mColorSelectorViews[i].setColor(mUserColor[i]);
		}
	}
	
	// Pushes a new color to the front of the recent list unless it is already there
	private void saveUserColors(int color) {
		
		// A color already among the five leaves preferences untouched, so picking it again never
		// reorders the list.
		for (int i=0; i<mUserColor.length; i++) {
			if (color == mUserColor[i]) {
				return;
			}
		}
		
		// Shifts each stored color one slot back from the in-memory copy and drops the old fifth.
		// For example, [red, blue, green, yellow, black] plus white becomes [white, red, blue,
		// green, yellow]. Only preferences change here; the views pick up the new order the next
		// time onCreate reads them.
		mPreference.setConfig("USER_COLOR_0", color);
		mPreference.setConfig("USER_COLOR_1", mUserColor[0]);
		mPreference.setConfig("USER_COLOR_2", mUserColor[1]);
		mPreference.setConfig("USER_COLOR_3", mUserColor[2]);
		mPreference.setConfig("USER_COLOR_4", mUserColor[3]);
	}
	
	public int getSelectColor() {
		return mSelectColor;
	}
}
