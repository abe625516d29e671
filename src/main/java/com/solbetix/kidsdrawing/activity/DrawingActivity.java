/*
 * Runs the drawing screen: a DrawView canvas sits over a background ImageView, and both follow the
 * pinch-zoom matrix that a PhotoViewAttacher computes on a ScaleView. Intent extras choose the
 * start: coloring mode, where the loaded image goes into the DrawView, or free drawing over an
 * optional background image that is cached under Const.PATH_IMAGE. Tool buttons carry Integer tags
 * that setPenType passes to both PaletteView and DrawView, and the two sliders set pen size,
 * sticker size and erase ranges. The zoom button switches between normal mode and zoom or
 * colour-picking mode, hiding and restoring the tool views. Saving merges the background and the
 * drawing into a PNG and opens the album. Bitmaps owned here are recycled in onPause once the
 * activity is finishing.
 */
package com.solbetix.kidsdrawing.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.activity.Base.BaseActivity;
import com.solbetix.kidsdrawing.core.Command;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.GlobalMediaPlayer;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.core.Static;
import com.solbetix.kidsdrawing.dialog.ColorSelectorDialog;
import com.solbetix.kidsdrawing.dialog.PopupDialog;
import com.solbetix.kidsdrawing.dialog.StickerSelectorDialog;
import com.solbetix.kidsdrawing.model.ItemBackgroundImage;
import com.solbetix.kidsdrawing.model.ItemSticker;
import com.solbetix.kidsdrawing.model.ItemStickerGroup;
import com.solbetix.kidsdrawing.utility.Log;
import com.solbetix.kidsdrawing.utility.Preference;
import com.solbetix.kidsdrawing.utility.Util;
import com.solbetix.kidsdrawing.view.DrawHelperView;
import com.solbetix.kidsdrawing.view.DrawView;
import com.solbetix.kidsdrawing.view.PaletteView;
import com.solbetix.kidsdrawing.view.ScaleView;
import com.solbetix.kidsdrawing.view.SliderView;
import com.solbetix.kidsdrawing.view.UserColorPenView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnScaleChangeListener;

/**
 * 그림 그리기 화면
 * 
 * 	- 배경 이미지가 있으면 백그라운드 이미지로 그린다.
 */
public class DrawingActivity extends BaseActivity
		implements OnClickListener, AnimationListener, OnMatrixChangedListener, OnScaleChangeListener, DrawView.Callback {

	private ViewGroup										mViewGroupDraw;
	private ViewGroup										mToolContainer;
	private ViewGroup										mBottomContainer;
	/**
	 * Pen-type buttons gathered in onCreate so that resetToolButtons can clear every selection
	 * before setPenType marks one.
	 */
	private ArrayList<View>									mToolViews					= new ArrayList<View>();

	/**
	 * The bottom pair animates the bottom container, the left pair the thickness slider and the
	 * right pair the eraser slider. onAnimationEnd tells them apart by object identity, so each
	 * instance must stay unique.
	 */
	private Animation										mInBottomAnimation;
	private Animation										mOutBottomAnimation;
	private Animation										mInLeftAnimation;
	private Animation										mOutLeftAnimation;
	private Animation										mInRightAnimation;
	private Animation										mOutRightAnimation;
	/**
	 * The thickness slider is set to type 0 and the eraser slider to type 1; both report to
	 * mSlideCallback.
	 */
	private SliderView										mSliderThickness, mSliderEraser;
	private ImageView										mImageViewToolButton;
	private ImageView										mImageViewSound;
	private DrawView										mDrawView;
	private DrawHelperView									mDrawHelperView;
	/**
	 * Drives pinch zoom on mScaleView, limited to between 1x and 7x. onScaleChange(Matrix) copies
	 * its matrix onto the background and draw views.
	 */
	private PhotoViewAttacher								mAttacher;
	private ImageView										mViewPallete;
	private ImageView										mViewSpoid;
	private View											mViewStickerSetting;
	private ImageView										mDrawBackground;
	private ImageView										mViewEraser;
	private ScaleView										mScaleView;		

	private PaletteView										mPaletteView;
	private UserColorPenView								mUserColorPenView, mSpoidColorView;

	/**
	 * The sticker whose bitmap is currently held in mStickerBitmap, or null when none was decoded.
	 * onStickerChange compares against it to skip decoding again.
	 */
	private ItemSticker										mItemSticker;
	/**
	 * Reused buffer for getLocationInWindow in onErase; index 1 holds the draw view's top edge in
	 * window coordinates.
	 */
	private int[]											mDrawViewPosition			= new int[2];

	/**
	 * Taken from the IS_COLORING extra only when an IMAGE_OBJ item was passed, and false
	 * otherwise. It decides whether a loaded image becomes the DrawView coloring bitmap or the
	 * background.
	 */
	private boolean											mbColoringMode				= false;

	private ArrayList<ItemStickerGroup>						mStickerGroupDatas;

	/**
	 * Icon bitmaps decoded once in onCreate and shared by the user-colour pen view and the
	 * colour-pick preview view. They are recycled in onPause when finishing.
	 */
	private Bitmap											mUserColorSelectBitmap, mUserColorNormalBitmap;

	private boolean 										mbInit						= true;

	/**
	 * Holds the nine values of a 3x3 android.graphics.Matrix. Indices 0 and 4 are the X and Y
	 * scale, and 2 and 5 are the X and Y translation.
	 */
	private float[]											mTempValue					= new float[9];

	/**
	 * Receives palette selections: a plain colour, a sticker, and the end of the palette's
	 * tool-change animation.
	 */
	private PaletteView.Callback							mPaletteCallback			= new PaletteView.Callback() {

																						@Override
																						public void onColorChange(int color) {
																							// A palette colour becomes the active colour, so the
																							// user pen and the eraser are deselected and only
																							// one colour source looks selected.
																							mDrawView.setColor(color);
																							mUserColorPenView.setSelected(false);
																							mViewEraser.setSelected(false);
																						}

																						@Override
																						public void onStickerChange(ItemSticker item) {
																							// Choosing a sticker resets the draw colour to white
																							// and clears the eraser selection before the bitmap
																							// is handled.
																							mDrawView.setColor(Color.WHITE);
																							mViewEraser.setSelected(false);
																                            // The sticker bitmap is reloaded only when the
																                            // sticker differs from the current one by group
																                            // or lastModified. Re-picking the same sticker keeps
																                            // the decoded bitmap.
																                            if (mItemSticker == null || 
																                            		mItemSticker.groupId != item.groupId || mItemSticker.lastModified != item.lastModified) {	//Sticker Change.
	                                                                                    // The previous sticker bitmap is recycled before any
	                                                                                    // new decode, so at most one sticker bitmap is held
	                                                                                    // at a time.
	                                                                                    if( mStickerBitmap != null )
	                                                                                    {
	                                                                                        mStickerBitmap.recycle();
	                                                                                        mStickerBitmap = null;
	                                                                                    }
	                                                                                    
	                                                                                    // Group 0 is decoded from item.filePath at half
	                                                                                    // size. With inSampleSize 2, a 400x400 file decodes
	                                                                                    // to 200x200.
	                                                                                    if (item.groupId == 0) {		//Internal Storage.
	                                                                                    	BitmapFactory.Options options = new BitmapFactory.Options();
	                                                                                    	options.inSampleSize = 2;
	                                                                                    	
	                                                                                    	mStickerBitmap = BitmapFactory.decodeFile(item.filePath, options);
	                                                                                    } else if (item.groupId == 1) {	//Imported from "drawable".
	                                                                                    	// Group 1 is decoded from the app resource
	                                                                                    	// item.resourceId at full size.
	                                                                                    	mStickerBitmap = BitmapFactory.decodeResource(getResources(), item.resourceId);
	                                                                                    } else {
	                                                                                    	// Any other group reads a file under
	                                                                                    	// Const.PATH_STICKER_IMAGE. If that yields no
	                                                                                    	// bitmap, the item's thumbnail file in the same
	                                                                                    	// folder is tried next.
	                                                                                    	try{
	                                                                                    		mStickerBitmap = BitmapFactory.decodeFile( Const.PATH_STICKER_IMAGE + "/" + item.filePath);
	                                                                                    	}catch(Exception ex ){
	                                                                                    	    
	                                                                                    		Log.i( "hear : " + item.filePath );
	                                                                                    	}
	                                                                                    	
	                                                                                    	try {
																								if( mStickerBitmap == null )
																								{
																								    mStickerBitmap = BitmapFactory.decodeFile( Const.PATH_STICKER_IMAGE + "/" + item.thumbnail );
																								}
		                                                                                    } catch (Exception ex) {
		                                                                                    }
	                                                                                    }
	                                                                                    
	                                                                                    // When every decode fails, mItemSticker is cleared
	                                                                                    // so that picking the same sticker again retries the
	                                                                                    // decode, and the draw view gets no sticker.
	                                                                                    if( mStickerBitmap == null )
	                                                                                    {
	                                                                                        mItemSticker = null;
	                                                                                        mDrawView.setStickerBitmap( null, null );
	                                                                                    }
	                                                                                    else
	                                                                                    {
	                                                                                    	mItemSticker = item;
	                                                                                    	mDrawView.setStickerBitmap(mItemSticker, mStickerBitmap);
	                                                                                    }
																					}
																						}
																						
																						@Override
																						public void onToolChangeOutAnimationEnd() {
																							// Pen type 4 is the tag of the sticker button. In
																							// sticker mode the three colour controls are hidden
																							// and the sticker-setting button is shown; every
																							// other type shows the reverse.
																							if (mPaletteView.getPenType() == 4) {
																								mUserColorPenView.setVisibility(View.GONE);
																								mViewPallete.setVisibility(View.GONE);
																								mViewSpoid.setVisibility(View.GONE);
																								mViewStickerSetting.setVisibility(View.VISIBLE);
																							} else {
																								mUserColorPenView.setVisibility(View.VISIBLE);
																								mViewPallete.setVisibility(View.VISIBLE);
																								mViewSpoid.setVisibility(View.VISIBLE);
																								mViewStickerSetting.setVisibility(View.GONE);
																							}
																						}
																					};

	/**
	 * Owned by this activity; recycled whenever a different sticker replaces it and in onPause
	 * when finishing.
	 */
	private Bitmap mStickerBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_drawing);

		/**
		 * Data Setting.
		 */
		Const.DRAW_SIZE_MIN = Util.getPixel(this, 3);
		// Together with the minimum above, these pixel bounds are written into shared Const
		// fields. onThicknessChange maps the slider position linearly between them.
		Const.DRAW_SIZE_MAX = Util.getPixel(this, 40);

		Const.DRAW_STICKER_SIZE_MIN = Util.getPixel(this, 30);
		Const.DRAW_STICKER_SIZE_MAX = Util.getPixel(this, 200);

		mStickerGroupDatas = Misc.getStickerGroupData();

		mViewGroupDraw = findViewById(R.id.container_draw);
		mScaleView = findViewById(R.id.iv_scale);
		mDrawBackground = findViewById(R.id.iv_draw_background);
		mDrawView = findViewById(R.id.draw_view);
		// Registering this activity lets the DrawView report picked colours through
		// onSpoidColorChange.
		mDrawView.setCallback(this);
		mDrawHelperView = findViewById(R.id.draw_helper_view);
		// The helper view and the scale view are tied to the same DrawView, so their drawing and
		// gestures follow the canvas.
		mDrawHelperView.setDrawView(mDrawView);
		mScaleView.setDrawView(mDrawView);
		
		// The attacher is attached to the ScaleView, not the DrawView. A minimum scale of 1 stops
		// zooming out below the unscaled layout.
		mAttacher = new PhotoViewAttacher(mScaleView);
		mAttacher.setOnMatrixChangeListener(this);
		mAttacher.setOnScaleChangeListener(this);
		mAttacher.setMinimumScale(1.0f);
		mAttacher.setMaximumScale(7.0f);

		mImageViewToolButton = findViewById(R.id.iv_button_tool);
		mImageViewToolButton.setOnClickListener(this);

		mBottomContainer = findViewById(R.id.container_bottom);
		mViewEraser = findViewById(R.id.iv_eraser);
		mViewEraser.setOnClickListener(this);
		mViewPallete = findViewById(R.id.btn_pallete);
		mViewPallete.setOnClickListener(this);
		mViewSpoid = findViewById(R.id.btn_spoid);
		mViewSpoid.setOnClickListener(this);
		mUserColorPenView = findViewById(R.id.iv_user_color);
		mUserColorPenView.setOnClickListener(this);
		mViewStickerSetting = findViewById(R.id.v_sticker_setting);
		mViewStickerSetting.setOnClickListener(this);
		mSpoidColorView = findViewById(R.id.iv_spoid_color);
		mPaletteView = findViewById(R.id.palette_view);
		mPaletteView.setCallback(mPaletteCallback);
		mToolContainer = findViewById(R.id.container_tool);
		
		findViewById(R.id.iv_undo).setOnClickListener(this);
		
		/** Tool Button Setting. */
		View btnView = findViewById(R.id.btn_paint);
		// Each button's Integer tag is the pen type id that setPenType sends to the palette and
		// the draw view. Paint is 5, crayon 0, highlighter 1, glitter 2, brush 3, emboss 6, spray
		// 7 and sticker 4.
		btnView.setOnClickListener(this);
		btnView.setTag(5);
		mToolViews.add(btnView);
		
		btnView = findViewById(R.id.btn_crayon);
		btnView.setOnClickListener(this);
		btnView.setTag(0);
		mToolViews.add(btnView);
		
		btnView = findViewById(R.id.btn_highlighter);
		btnView.setOnClickListener(this);
		btnView.setTag(1);
		mToolViews.add(btnView);
		
		btnView = findViewById(R.id.btn_glitter);
		btnView.setOnClickListener(this);
		btnView.setTag(2);
		mToolViews.add(btnView);
		
		btnView = findViewById(R.id.btn_brush);
		btnView.setOnClickListener(this);
		btnView.setTag(3);
		mToolViews.add(btnView);

		btnView = findViewById(R.id.btn_emboss);
		btnView.setOnClickListener(this);
		btnView.setTag(6);
		mToolViews.add(btnView);
		
		btnView = findViewById(R.id.btn_spray);
		btnView.setOnClickListener(this);
		btnView.setTag(7);
		mToolViews.add(btnView);
		
		btnView = findViewById(R.id.btn_sticker);
		btnView.setOnClickListener(this);
		btnView.setTag(4);
		mToolViews.add(btnView);
		
		findViewById(R.id.btn_exit).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		
		mImageViewSound = findViewById(R.id.btn_sound);
		mImageViewSound.setOnClickListener(this);
		
		// A selected sound button means muted, so its selected state is always the inverse of
		// Static.enableSound.
		if (Static.enableSound) {
			mImageViewSound.setSelected(false);
		} else {
			mImageViewSound.setSelected(true);
		}
		
		findViewById(R.id.btn_zoom).setOnClickListener(this);

		mSliderThickness = findViewById(R.id.slider_thickness);
		mSliderThickness.setType(0);
		mSliderThickness.setCallback(mSlideCallback);
		mSliderEraser = findViewById(R.id.slider_eraser);
		mSliderEraser.setType(1);
		mSliderEraser.setCallback(mSlideCallback);

		mInBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom_to_top_tool);
		mOutBottomAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_top_to_bottom_tool);
		mInLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left_to_right);
		mOutLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right_to_left);
		mInRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right_to_left);
		mOutRightAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_left_to_right);

		// Decoded once here; setBitmap gives the user pen both a normal and a selected icon, while
		// the colour-pick preview gets only the normal one.
		mUserColorNormalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpick_small_drawing);
		mUserColorSelectBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icn_colorpick_small_drawing_click);

		mUserColorPenView.setBitmap(mUserColorNormalBitmap, mUserColorSelectBitmap);
		mSpoidColorView.setBitmap(mUserColorNormalBitmap, null);

		// With an IMAGE_OBJ item the screen opens in coloring or background mode. Without an
		// intent or without the item, it falls back to free drawing with the crayon.
		Intent intent = getIntent();
		if (intent != null) {
			ItemBackgroundImage item = (ItemBackgroundImage) intent.getSerializableExtra("IMAGE_OBJ");
			if (item != null) {
				mbColoringMode = intent.getBooleanExtra("IS_COLORING", false);
				mDrawView.setColoringMode(mbColoringMode);

				// Coloring mode shows the paint button, gives four tool buttons a 5dp left margin
				// and starts with the paint tool.
				if (mbColoringMode) {
					findViewById(R.id.btn_paint).setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)findViewById(R.id.btn_crayon).getLayoutParams();
					param.leftMargin = Util.getPixel(this, 5);
					param = (LinearLayout.LayoutParams)findViewById(R.id.btn_highlighter).getLayoutParams();
					param.leftMargin = Util.getPixel(this, 5);
					param = (LinearLayout.LayoutParams)findViewById(R.id.btn_brush).getLayoutParams();
					param.leftMargin = Util.getPixel(this, 5);
					param = (LinearLayout.LayoutParams)findViewById(R.id.btn_sticker).getLayoutParams();
					param.leftMargin = Util.getPixel(this, 5);
					setPenType(findViewById(R.id.btn_paint));
				} else {
					// The black-background list function starts with the highlighter and paints
					// the root, frame, background view and the DrawView default background black.
					if (item.listFunction == ListBackgroundActivity.FUNCTION_BLACK_BACKGROUND) {
						setPenType(findViewById(R.id.btn_highlighter));
						findViewById(R.id.root).setBackgroundColor(Color.BLACK);
						findViewById(R.id.container_root).setBackgroundResource(R.mipmap.background_black_frame);
						mDrawBackground.setBackgroundColor(Color.BLACK);
						mDrawView.setDefalutBackgroundColor(Color.BLACK);
					} else {
						setPenType(findViewById(R.id.btn_crayon));
					}
				}

				// An empty backgroundUrl loads nothing. Otherwise a cached copy at PATH_IMAGE plus
				// the URL's file name is used when it exists and is non-empty; a zero-length copy
				// is deleted and the original URL is loaded. For example, a URL ending in cat.png
				// is looked up as PATH_IMAGE/cat.png.
				if (item.backgroundUrl.length() > 0) {
					final String fileName = Util.getFileName(item.backgroundUrl);
					String filePath = item.backgroundUrl;

					if (!filePath.startsWith("assets://")) {
						File file = new File(Const.PATH_IMAGE + "/" + fileName);
						if (file.exists()) {
							if (file.length() > 0)
								filePath = "file://" + file.getAbsolutePath();
							else
								file.delete();
						}
					}

					// Loading is asynchronous and only completion is handled. On failure or cancel
					// the canvas stays without a background and no license text is shown.
					ImageLoader.getInstance().loadImage(filePath, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							if (mbColoringMode) {
								mDrawView.setColoringBitmap(loadedImage);
								mDrawView.invalidate();
							} else {
								mDrawBackground.setImageBitmap(loadedImage);
								mDrawView.setBackgroundBitmap(loadedImage);
							}

							if( !imageUri.startsWith("file://") && 
								!imageUri.startsWith("assets://")){
								
								Util.saveImageFileFromBitmap(loadedImage,Const.PATH_IMAGE + "/" +  Util.getFileName(imageUri));
								
							}
							
							// The license text appears only after a successful load, using the
							// item captured from the intent.
							TextView tv = findViewById(R.id.tv_license);
							tv.setText(item.license);
							tv.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
				}
			} else {
				// No image item was passed, so the screen opens as free drawing with the crayon.
				mbColoringMode = false;
				setPenType(findViewById(R.id.btn_crayon));
				mDrawView.setColoringMode(mbColoringMode);
			}
		} else {
			mbColoringMode = false;
			setPenType(findViewById(R.id.btn_crayon));
			mDrawView.setColoringMode(mbColoringMode);
		}
		
		// The DrawView mirrors the global sound flag; the sound button updates it again on every
		// toggle.
		mDrawView.setSoundEnable(Static.enableSound);
		
		initAds();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Background music restarts on every resume unless the sound button is in its muted
		// (selected) state.
		if (!mImageViewSound.isSelected()) {
			GlobalMediaPlayer.playSound(this, R.raw.drawing_background, 0.3f, true);
		}
		
		mbInit = false;
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Bitmaps are released only when the activity is finishing, because a paused activity that
		// comes back still needs them. Each field is nulled after recycling.
		if (isFinishing()) {
			mDrawView.recycleBitmap();
            mPaletteView.recycleBitmap();
            mDrawHelperView.recycleBitmap();
            
            if( mStickerBitmap != null )
            {
                mStickerBitmap.recycle();
                mStickerBitmap = null;
            }
            
            if (mUserColorNormalBitmap != null) {
                mUserColorNormalBitmap.recycle();
                mUserColorNormalBitmap = null;
            }
            
            if (mUserColorSelectBitmap != null) {
                mUserColorSelectBitmap.recycle();
                mUserColorSelectBitmap = null;
            }
            
            System.gc();
		}
	}

	@Override
	public void onBackPressed() {
		// In normal mode, back first collapses the tool panel if it is open and otherwise asks to
		// exit.
		if (mDrawView.getMode() == DrawView.MODE_NORMAL) {
			if (mToolContainer.getVisibility() == View.VISIBLE) {
				findViewById(R.id.iv_button_tool).performClick();
			} else {
				close();
			}
		} else {
			// Any other mode is zoom or colour picking. Clicking btn_zoom runs its leave path,
			// which restores the tools and applies and hides a picked colour.
			findViewById(R.id.btn_zoom).performClick();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Any click cancels a pending UI_HIDE_TOOLBAR message, so a scheduled auto-hide does not
		// fire during interaction.
		mHandler.removeMessages(Command.UI_HIDE_TOOLBAR);
		
		switch (v.getId()) {
			
			case R.id.btn_paint:
			case R.id.btn_crayon:
			case R.id.btn_highlighter:
			case R.id.btn_glitter:
			case R.id.btn_brush:
			case R.id.btn_sticker:
			case R.id.btn_emboss:
			case R.id.btn_spray:{
					// The effect sound plays only when switching to a tool that is not already
					// selected; setPenType runs either way.
					if( !v.isSelected() )
					{
						Misc.playEffectSound( this, 3 );
					}	
	
					setPenType(v);
				}
				break;
				
			case R.id.btn_exit:{
					close();
				}
				break;
	
			case R.id.btn_save:{
					// Before the save dialog, the zoom is animated back to 1x, the tool panel is
					// collapsed and zoom or colour-pick mode is left, so the captured views are
					// unscaled.
					mAttacher.setScale(1.0f, true);
					
					if (mToolContainer.getVisibility() == View.VISIBLE) {
						mImageViewToolButton.performClick();
					}
	
					View zoomButton = findViewById(R.id.btn_zoom);
					if (zoomButton.isSelected()) {
						zoomButton.performClick();
					}

					PopupDialog dialog = new PopupDialog(DrawingActivity.this, PopupDialog.MODE_SAVE);
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dlg) {
							PopupDialog d = (PopupDialog) dlg;
							if (d.getChoice() == PopupDialog.CHOICE_YES) {
								// The background view is rendered into a new bitmap and the
								// DrawView is drawn on top of it. The result is written as
								// myalbum_ plus the current millisecond time .png at quality 100,
								// media-scanned, and opened in the album before this screen
								// finishes.
								Bitmap bitmap = Util.viewToBitmap(mDrawBackground);
								Util.viewToBitmap(mDrawView, bitmap);
	
								String filePath = Const.PATH_MYALBUM + File.separator + "myalbum_" + System.currentTimeMillis() + ".png";
								Util.saveImageFileFromBitmap(bitmap, filePath, 100);
	
								Util.startFileMediaScan(DrawingActivity.this, filePath);
	
								Intent intent = new Intent(DrawingActivity.this, MyAlbumActivity.class);
								intent.putExtra("FILEPATH", filePath);
	
								intent.putExtra("MYALBUM_MODE", "DRAW");
	
								startActivity(intent);
	
								DrawingActivity.this.finish();
							}
						}
					});
	
					dialog.show();
				}
				break;
				
			case R.id.btn_sound: {
					// Toggles mute. The new Static.enableSound value is stored under the SOUND
					// preference and sent to the DrawView.
					if (v.isSelected()) {
						v.setSelected(false);

						GlobalMediaPlayer.playSound(this, R.raw.drawing_background, 0.3f, true);
						Static.enableSound = true;
					} else {
						v.setSelected(true);
	
						GlobalMediaPlayer.stopSound();
						Static.enableSound = false;
					}
					
					Preference.getInstance(this).setConfig("SOUND", Static.enableSound);

					mDrawView.setSoundEnable(Static.enableSound);
				}
				break;
				
			case R.id.btn_zoom: {
					// Selected means zoom or colour-pick mode is active. showTool and hideTool
					// flip the selection before the check below, so the second isSelected reads
					// the new state: after hideTool it is true and zoom mode is set, and after
					// showTool it is false and normal mode is set.
					if (v.isSelected()) {
						showTool();
						// Leaving colour-pick mode applies the picked colour. It always goes to
						// the user pen view, and it becomes the draw colour only outside sticker
						// mode.
						if (mSpoidColorView.getVisibility() == View.VISIBLE) {
							int selectColor = mSpoidColorView.getColor();
							mUserColorPenView.setColor(selectColor, true);
							mSpoidColorView.setVisibility(View.GONE);
	
							if (mPaletteView.getPenType() != 4) {
								mPaletteView.resetSelected();
								mUserColorPenView.setSelected(true);
								mViewEraser.setSelected(false);
	
								mDrawView.setColor(selectColor);
							}
						}
					} else {
						hideTool();
					}

					if (v.isSelected()) {
						mDrawView.setMode(DrawView.MODE_ZOOM);
						mDrawHelperView.setMode(DrawView.MODE_ZOOM);
					} else {
						mDrawView.setMode(DrawView.MODE_NORMAL);
						mDrawHelperView.setMode(DrawView.MODE_NORMAL);
					}
				}
				break;
				
			case R.id.iv_button_tool: {
					Misc.playEffectSound( this, 4 );
					
					// Collapsing starts the out animations; the views become GONE only in
					// onAnimationEnd. The out animation runs on the bottom container, but its end
					// hides the whole tool container.
					if (mToolContainer.getVisibility() == View.VISIBLE) {
						mOutBottomAnimation.setAnimationListener(this);
						mBottomContainer.startAnimation(mOutBottomAnimation);
	
						mOutLeftAnimation.setAnimationListener(this);
						mSliderThickness.startAnimation(mOutLeftAnimation);
	
						mOutRightAnimation.setAnimationListener(this);
						mSliderEraser.startAnimation(mOutRightAnimation);
					} else {
						mInBottomAnimation.setAnimationListener(this);
						// The container and sliders are made visible before their in animations
						// start; otherwise the animations would not be seen.
						mToolContainer.setVisibility(View.VISIBLE);
						mBottomContainer.startAnimation(mInBottomAnimation);
	
						mInLeftAnimation.setAnimationListener(this);
						mSliderThickness.setVisibility(View.VISIBLE);
						mSliderThickness.startAnimation(mInLeftAnimation);
	
						mInRightAnimation.setAnimationListener(this);
						mSliderEraser.resetPosition();
						mSliderEraser.setVisibility(View.VISIBLE);
						mSliderEraser.startAnimation(mInRightAnimation);
					}
				}
				break;
				
			case R.id.iv_eraser:{ //Eraser.
					// The eraser stays selected on repeated clicks. The palette selection is
					// cleared, the user pen is deselected except in sticker mode, and the DrawView
					// gets a fixed colour value. isEraserSelected exposes the button state.
					if (!v.isSelected()) {
						Misc.playEffectSound( this, 3 );
					}
	
					v.setSelected(true);
	
					mPaletteView.resetSelected();
					
					if (mPaletteView.getPenType() != 4) {
						mUserColorPenView.setSelected(false);
					}
	
					mDrawView.setColor(0x22222222);
				}
				break;
				
			case R.id.btn_pallete:{
					Misc.playEffectSound( this, 3 );
					
					ColorSelectorDialog dialog = new ColorSelectorDialog(this);
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dlg) {
							ColorSelectorDialog d = (ColorSelectorDialog) dlg;
							int selectColor = d.getSelectColor();

							// A returned colour of 0 is treated as no choice and ignored. In
							// sticker mode the colour is kept on the user pen but not applied.
							if (selectColor != 0) {
								mUserColorPenView.setColor(selectColor, true);
	
								if (mPaletteView.getPenType() != 4) {
									mPaletteView.resetSelected();
									mUserColorPenView.setSelected(true);
									mViewEraser.setSelected(false);
	
									mDrawView.setColor(selectColor);
								}
							}
						}
					});
	
					dialog.show();
				}
				break;
				
			case R.id.iv_user_color:{//User Pallete
					// Only the first click on an unselected user pen applies its colour; clicking
					// it again does nothing.
					if (!v.isSelected()) {
						Misc.playEffectSound( this, 3 );
						
						v.setSelected(true);

						mPaletteView.resetSelected();
						mViewEraser.setSelected(false);
						mDrawView.setColor(mUserColorPenView.getColor());
					}
				}
				break;
				
			case R.id.btn_spoid:{//Spoid.
					// Colour-pick mode hides the tools like zoom and marks the zoom button
					// selected, so back or the zoom button later runs the leave path. The preview
					// starts with the user pen's colour.
					findViewById(R.id.btn_zoom).setSelected(true);
	
					hideTool();
	
					mSpoidColorView.setVisibility(View.VISIBLE);
					mSpoidColorView.setColor(mUserColorPenView.getColor(), false);
	
					mDrawView.setMode(DrawView.MODE_SPOID);
					mDrawHelperView.setMode(DrawView.MODE_SPOID);
				}
				break;
			case R.id.iv_undo:{	// Undo.
					// The sound plays only when undo reports that something was undone.
					if (mDrawView.undo()) {
						Misc.playEffectSound( this, 3 );
					}
				}
				break;
				
			case R.id.v_sticker_setting:{	//Sticker Select Dialog.
					Misc.playEffectSound( this, 3 );
					
					StickerSelectorDialog dialog = new StickerSelectorDialog(this);
					dialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dlg) {
							StickerSelectorDialog d = (StickerSelectorDialog) dlg;
							ItemStickerGroup itemStickerGroup = d.getSelectItemStickerGroup();
							
							// An empty or missing group is ignored, and so is the case where the
							// palette has no current group. A different group rebuilds the palette
							// stickers, selects the picked sticker or else the first one, and logs
							// the group id. The same group only switches the sticker when one was
							// picked.
							if (itemStickerGroup != null && itemStickerGroup.itemStickers.size() > 0) {
								ItemStickerGroup selectItemStickerGroup = mPaletteView.getItemStickerGroup();
								if (selectItemStickerGroup != null) {
									if (itemStickerGroup.groupId != selectItemStickerGroup.groupId) {
										mPaletteView.createStickerView(itemStickerGroup);
										if(d.getSelectItemSticker() != null) {
											mPaletteView.setSticker(d.getSelectItemSticker());
										} else {
											mPaletteView.setSticker(itemStickerGroup.itemStickers.get(0));
										}
										Misc.sendLogEventToFirebase(mFirebaseAnalytics, itemStickerGroup.groupId + "", "Sticker", "DrawingResource");
									} else {
										if(d.getSelectItemSticker() != null) {
											mPaletteView.setSticker(d.getSelectItemSticker());
										}
									}
								}
							}
						}
					});

					dialog.show();
				}
				break;
		}
	}

	@Override
	public void onAnimationStart(Animation anim) {
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		// Out animations hide their view, and the in animations only detach themselves. The tool
		// button is selected while the panel is collapsed.
		if (mOutBottomAnimation.equals(anim)) {
			mImageViewToolButton.setSelected(true);
			mToolContainer.setAnimation(null);
			mToolContainer.setVisibility(View.GONE);
		} else if (mInBottomAnimation.equals(anim)) {
			mImageViewToolButton.setSelected(false);
			mToolContainer.setAnimation(null);
		} else if (mOutLeftAnimation.equals(anim)) {
			mSliderThickness.setAnimation(null);
			mSliderThickness.setVisibility(View.GONE);
		} else if (mOutRightAnimation.equals(anim)) {
			mSliderEraser.setAnimation(null);
			mSliderEraser.setVisibility(View.GONE);
		} else if (mInLeftAnimation.equals(anim)) {
			mSliderThickness.setAnimation(null);
		} else if (mInRightAnimation.equals(anim)) {
			mSliderEraser.setAnimation(null);
		}

	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@Override
	protected void handleMessage(Message msg) {
		try {
			// Auto-hide reuses the tool button click, so the panel collapses with the same
			// animations. Any exception here is swallowed and the base handler still runs.
			if (msg.what == Command.UI_HIDE_TOOLBAR) {
				if (mToolContainer.getVisibility() == View.VISIBLE) {
					mImageViewToolButton.performClick();
				}
			}
		} catch (Exception e) {
		}

		super.handleMessage(msg);
	}

	private SliderView.Callback	mSlideCallback	= new SliderView.Callback() {
											@Override
											public void onThicknessPressed(boolean bPressed) {
												// Pressing either slider cancels a pending
												// auto-hide, so the panel stays open while the user
												// adjusts it.
												mHandler.removeMessages(Command.UI_HIDE_TOOLBAR);
												
												if( bPressed )
												{
												    Misc.playEffectSound( DrawingActivity.this, 3 );
												}
												
												mDrawView.onThicknessPressed(bPressed);
												// The popup is drawn by the helper view.
												mDrawHelperView.invalidate();
											}

											@Override
											public void onThicknessChange(float thickness) {
												// The slider value scales both sizes linearly. With
												// thickness 0.5 and bounds of 3 and 40 pixels, the
												// pen is (40-3)*0.5+3 = 21.5; with sticker bounds of
												// 30 and 200, the sticker is (200-30)*0.5+30 = 115.
												mDrawView.setPenSize(
														(Const.DRAW_SIZE_MAX - Const.DRAW_SIZE_MIN) * thickness + Const.DRAW_SIZE_MIN);
												mDrawView.setStickerSize((Const.DRAW_STICKER_SIZE_MAX - Const.DRAW_STICKER_SIZE_MIN) * 
														thickness + Const.DRAW_STICKER_SIZE_MIN);
												mDrawHelperView.invalidate();
											}

											@Override
											public void onErasePressed(boolean bPressed) {
												mHandler.removeMessages(Command.UI_HIDE_TOOLBAR);
												
												if( bPressed )
												{
												    Misc.playEffectSound( DrawingActivity.this, 3 );
												}
												
												mDrawView.onPressEraseButton(bPressed);
											}

											@Override
											public void onErase(float startY, float endY, float currentY) {
												// Window Y values are made local to the canvas by
												// subtracting its top and dividing by its X scale,
												// and a scale of 0 is treated as 1. With top 100,
												// scale 2 and currentY 300, the value sent is
												// (300-100)/2 = 100.
												mDrawView.getLocationInWindow(mDrawViewPosition);

												float scale = mDrawView.getScaleX();
												if(scale == 0)
													scale = 1;
												
												mDrawView.erase((startY - mDrawViewPosition[1])/scale,
														(endY - mDrawViewPosition[1])/scale, 
														(currentY - mDrawViewPosition[1])/scale);
											}
										};

	@Override
	public void onMatrixChanged(RectF rect) {
	}

	@Override
	public void onScaleChange(float scaleFactor, float focusX, float focusY) {
	}

	@Override
	public void onScaleChange(Matrix matrix) {
		// Both views get the attacher's scale and translation with their pivot at the top-left,
		// matching how the matrix maps points. With scale 2 and translation -100, a point at x 50
		// lands at 2*50-100 = 0.
		if( matrix != null ){
		    
			matrix.getValues( mTempValue );
		    mDrawBackground.setPivotX( 0 );
    		mDrawBackground.setPivotY( 0 );
    		
            mDrawBackground.setScaleX( mTempValue[0] );
            mDrawBackground.setScaleY( mTempValue[4] );
            mDrawBackground.setTranslationX( mTempValue[2] );
            mDrawBackground.setTranslationY( mTempValue[5] );
            
            mDrawView.setPivotX( 0 );
            mDrawView.setPivotY( 0 );
            mDrawView.setScaleX( mTempValue[0] );
            mDrawView.setScaleY( mTempValue[4] );
            mDrawView.setTranslationX( mTempValue[2] );
            mDrawView.setTranslationY( mTempValue[5] );
		}
		
	}

	@Override
	public void onSpoidColorChange(int color) {
		// A picked colour only updates the preview here; it is applied when colour-pick mode is
		// left through the zoom button.
		mSpoidColorView.setColor(color, false);
	}

	private void resetToolButtons() {
		for (View view : mToolViews) {
			view.setSelected(false);
		}
	}

	/**
	 * Restores only views that hideTool made INVISIBLE, so a panel collapsed to GONE by the tool
	 * button stays collapsed.
	 */
	private void showTool() {
		findViewById(R.id.btn_zoom).setSelected(false);
		
		Misc.playEffectSound( this, 4 );
		
		if (mSliderThickness.getVisibility() == View.INVISIBLE) {
			mSliderThickness.setVisibility(View.VISIBLE);
		}
		if (mSliderEraser.getVisibility() == View.INVISIBLE) {
			mSliderEraser.setVisibility(View.VISIBLE);
		}
		
		if (mBottomContainer.getVisibility() == View.INVISIBLE) {
			mBottomContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses INVISIBLE rather than GONE, which keeps the layout space and lets showTool tell these
	 * views apart from a panel that is collapsed.
	 */
	private void hideTool() {
		findViewById(R.id.btn_zoom).setSelected(true);

		Misc.playEffectSound( this, 4 );
		
		if (mSliderThickness.getVisibility() == View.VISIBLE) {
			mSliderThickness.setVisibility(View.INVISIBLE);
		}
		if (mSliderEraser.getVisibility() == View.VISIBLE) {
			mSliderEraser.setVisibility(View.INVISIBLE);
		}
		
		if (mBottomContainer.getVisibility() == View.VISIBLE) {
			mBottomContainer.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The view's tag must be an Integer pen type. Dragging the zoomed canvas with one finger is
	 * enabled only for pen type 5, the paint button.
	 */
	private void setPenType(View selectPenTypeView) {
		resetToolButtons();
		selectPenTypeView.setSelected(true);

		mPaletteView.setPenType((Integer)selectPenTypeView.getTag());
		mDrawView.setPenType((Integer)selectPenTypeView.getTag());

		mAttacher.setDragable((Integer)selectPenTypeView.getTag() == 5);

	}

	/**
	 * Asks for confirmation and finishes the activity only when the dialog returns CHOICE_YES.
	 */
	private void close() {
		PopupDialog dialog = new PopupDialog(DrawingActivity.this, PopupDialog.MODE_EXIT);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dlg) {
				PopupDialog d = (PopupDialog) dlg;
				if (d.getChoice() == PopupDialog.CHOICE_YES) {
					DrawingActivity.this.finish();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Reports whether the eraser button is currently selected; the eraser click sets it, and a
	 * palette colour, a sticker choice or a picked colour clears it.
	 */
	public boolean isEraserSelected(){
		return mViewEraser.isSelected();
	}

}
