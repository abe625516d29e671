/*
 * Shows the user's own stickers in a three-column grid, where the first cell is always an "add"
 * item, and lets the user add or delete stickers. Adding goes through three steps: a choice
 * dialog, then the gallery or camera (request code 0 or 1), then a circle crop (request code 2)
 * that writes a PNG into the sticker folder, after which the list is reloaded. Deleting uses a
 * delete mode held in mbDelete: taps toggle each item's bCheck flag, and the garbage button
 * removes checked files after a confirmation dialog. Grid refreshes requested by setDeleteMode are
 * posted to the base class handler and run in handleMessage.
 */
package com.solbetix.kidsdrawing.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;

import com.android.camera.CropImageIntentBuilder;
import com.android.camera.ImageManager;
import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.activity.Base.BaseActivity;
import com.solbetix.kidsdrawing.adapter.StickerAdapter;
import com.solbetix.kidsdrawing.core.Command;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.dialog.PopupDialog;
import com.solbetix.kidsdrawing.model.ItemSticker;
import com.solbetix.kidsdrawing.utility.Util;

import java.io.File;
import java.util.ArrayList;

public class ListStickerActivity extends BaseActivity implements View.OnClickListener, StickerAdapter.Callback
{
    /**
     * Backing list for the grid: after getData, index 0 is the add item (isPlus) and the rest come
     * from storage, and bCheck marks selection only while in delete mode.
     */
    private ArrayList<ItemSticker> mItemMyStickers;
    private RecyclerView mListView;
    private StickerAdapter mAdapter;
    private ImageView mIvGarbage, mIvErase, mIvExplain;
    /**
     * True while in delete mode; change it only through setDeleteMode so the buttons, the adapter
     * and the check flags stay in step.
     */
    private boolean mbDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_sticker);

        findViewById(R.id.iv_back).setOnClickListener(this);
        mIvGarbage = findViewById(R.id.iv_garbage);
        mIvGarbage.setOnClickListener(this);
        mIvErase = findViewById(R.id.iv_erase);

        mItemMyStickers = new ArrayList<>();
        mIvExplain = findViewById(R.id.iv_my_sticker);
        // hide the explanation image after a few seconds
        mHandler.sendEmptyMessageDelayed(Command.UI_HIDE_EXPLAIN, 3000);

        initAds();
        setListView();
    }

    @Override
    public void onBackPressed() {
        // In delete mode a back press leaves delete mode instead of closing the screen.
        if ( mbDelete ) {
            setDeleteMode(false);
            mAdapter.notifyDataSetChanged();
        } else {
            close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The sticker folder is created on every result, before the result code is checked, so the
        // crop step has somewhere to write.
        File path = new File(Const.PATH_STICKER);
        if ( !path.exists()) {
            path.mkdirs();
        }

        // A millisecond timestamp gives each new sticker its own name; this file is only used as
        // the crop output in the request 0/1 branch.
        File croppedImageFile = new File(Const.PATH_STICKER + "/sticker_" + System.currentTimeMillis() + ".png");

        if (resultCode == Activity.RESULT_OK) {
            // Codes 0 and 1 come from the gallery and camera launches in onItemClick; code 2 is
            // the crop started below.
            if (requestCode == 0 || requestCode == 1 ) {
                boolean isGooglePhoto = false;
                Uri croppedImage = Uri.fromFile(croppedImageFile);
                CropImageIntentBuilder cropImage = new CropImageIntentBuilder(720, 720, 720, 720, croppedImage);
                cropImage.setCircleCrop(true);
                cropImage.setOutlineColor(0xFF03A9F4);

                // A gallery pick returns a URI in data, but the camera launch does not, so that
                // case falls to the else branch and reads the file the camera wrote.
                if (data != null && data.getData() != null) {
                    // Google Photos content URIs are first copied into a local "original2.jpg" by
                    // Util and that file is cropped; if the copy fails, the flow stops with no
                    // crop.
                    if (data.getData().toString().startsWith("content://com.google.android.apps.photos")) {
                        isGooglePhoto = true;
                    }

                    if (isGooglePhoto) {
                        File file = Util.getGalleryChooseFileForPhoto(this, data, getExternalFilesDir(Environment.DIRECTORY_PICTURES), "original2.jpg");
                        if (file == null) {
                            return;
                        }
                        cropImage.setSourceImage(Uri.fromFile(file));
                    } else {
                        cropImage.setSourceImage(data.getData());
                    }
                } else {
                    // Same path that onItemClick handed to the camera intent; a missing or
                    // zero-length file means nothing was captured, and an empty file is deleted so
                    // a later run does not pick it up.
                    String originalPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "original2.jpg";
                    File fileOriginalImage = new File(originalPath);
                    if (!fileOriginalImage.exists() || fileOriginalImage.length() == 0) {
                        if (fileOriginalImage.exists() && fileOriginalImage.length() == 0) {
                            fileOriginalImage.delete();
                        }

                        return;
                    }

                    // When Exif reports a rotation, the image is decoded, rotated and saved back
                    // over the original, so the cropper gets upright pixels; any decode or rotate
                    // failure ends the flow.
                    int degree = ImageManager.getExifOrientation(fileOriginalImage.getAbsolutePath());
                    if (degree != 0) {
                        Bitmap old = Util.decodeFile(fileOriginalImage, 1000);
                        if (old == null) {
                            return;
                        }

                        old = com.android.camera.Util.rotate(old, degree);
                        if (old == null) {
                            return;
                        }

                        Util.saveImageFileFromBitmap(old, fileOriginalImage.getAbsolutePath());
                        old.recycle();
                    }

                    cropImage.setSourceImage(Uri.fromFile(fileOriginalImage));
                }

                // The crop result returns here with request code 2.
                startActivityForResult(cropImage.getIntent(this), 2);
            } else if ( requestCode == 2 ) {
                // Reloads from storage, which now includes the new sticker file, and gives the new
                // list to the adapter.
                getData();
                mAdapter.setData(mItemMyStickers);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if ( id == R.id.iv_back ) {
            close();
        } else if ( id == R.id.iv_garbage ) {
            // The first garbage tap only enters delete mode; a tap in delete mode with nothing
            // checked just leaves it, otherwise a confirmation dialog is shown.
            if ( mbDelete ) {
                boolean bDelete = false;
                for (ItemSticker item : mItemMyStickers) {
                    if ( item.bCheck ) {
                        bDelete = true;
                        break;
                    }
                }

                if ( !bDelete ) {
                    setDeleteMode(false);
                    return;
                }

                PopupDialog dlg = new PopupDialog(this, PopupDialog.MODE_DELETE);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        PopupDialog dialog = (PopupDialog) dialogInterface;
                        if ( dialog.getChoice() == PopupDialog.CHOICE_YES ) {
                            // Walking backwards keeps the unvisited indices valid after each
                            // removal, so notifyItemRemoved gets the right position; with items 2
                            // and 4 checked, 4 is removed first and 2 still points to the same
                            // item.
                            for (int i = mItemMyStickers.size()-1; i >= 0; i--) {
                                ItemSticker item = mItemMyStickers.get(i);
                                if ( item.bCheck ) {
                                    File file = new File(item.filePath);
                                    if ( file.exists() ) {
                                        file.delete();
                                    }

                                    mItemMyStickers.remove(i);
                                    mAdapter.notifyItemRemoved(i);
                                }
                            }

                            // Delete mode ends only after a yes; any other choice keeps it, with
                            // the checks still set.
                            setDeleteMode(false);
                        }
                    }
                });
                dlg.show();
            } else {
                setDeleteMode(true);
            }
        }
    }

    @Override
    public void onItemClick(ItemSticker item, int position) {
        if (item != null) {
            // In delete mode taps toggle checks, except on the add item, which does nothing;
            // outside delete mode the add item opens the source choice and any other item shows an
            // explanation dialog.
            if (mbDelete && !item.isPlus) {
                Misc.playEffectSound(this, 3);
                item.bCheck = !item.bCheck;
                mAdapter.notifyItemChanged(position);
            } else if (!mbDelete && item.isPlus) {
                Misc.playEffectSound(this, 3);
                PopupDialog dlg = new PopupDialog(this, PopupDialog.MODE_STICKER_CHOICE);
                dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        PopupDialog dialog = (PopupDialog) dialogInterface;
                        if (dialog.getChoice() == PopupDialog.CHOICE_GALLERY) {
                            startActivityForResult(Util.getPickImageIntent(getString(R.string.select_picture)), 0);
                        } else if (dialog.getChoice() == PopupDialog.CHOICE_CAMERA) {
                            String imgPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "original2.jpg";
                            startActivityForResult(Util.getTakePictureIntent(ListStickerActivity.this, imgPath), 1);
                        }
                    }
                });
                dlg.show();
            } else if ( !mbDelete && !item.isPlus ) {
                Misc.playEffectSound(this, 3);
                PopupDialog dlg = new PopupDialog(this, PopupDialog.MODE_STICKER_EXPLAIN);
                dlg.show();
            }
        }
    }

    @Override
    public void onItemLongClick(ItemSticker item) {
        // A long press outside delete mode enters it with the pressed item already checked; the
        // add item stays unchecked.
        if ( !mbDelete ) {
            Misc.playEffectSound(this, 3);
            // The add item cannot be checked.
            item.bCheck = !item.isPlus;
            setDeleteMode(true);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // UI_DATA_SET_CHANGED is the refresh posted by setDeleteMode; UI_HIDE_EXPLAIN is the
        // delayed message from onCreate.
        if ( msg.what == Command.UI_DATA_SET_CHANGED ) {
            mAdapter.notifyDataSetChanged();
        } else if ( msg.what == Command.UI_HIDE_EXPLAIN ) {
            mIvExplain.setVisibility(View.GONE);
        }

        super.handleMessage(msg);
    }

    private void setListView() {
        if ( mListView == null ) {
            mListView = findViewById(R.id.list_view);
            // Change animations are turned off so notifyItemChanged on a check toggle redraws the
            // cell without a cross-fade.
            mListView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
            if ( mListView.getItemAnimator() != null ) {
                ((SimpleItemAnimator) mListView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            // getData replaces the list reference, so it must run before the adapter is built with
            // mItemMyStickers.
            getData();
            mAdapter = new StickerAdapter(this, mItemMyStickers);
            mAdapter.setCallback(this);
            mListView.setAdapter(mAdapter);
        }
    }

    private void getData() {
        mItemMyStickers.clear();
        // The old list is emptied and then replaced by the new list from storage; the add item is
        // put at index 0 afterwards.
        mItemMyStickers = Misc.getUserSticker();

        // the "add" item always comes first
        ItemSticker item = new ItemSticker();
        item.isPlus = true;
        mItemMyStickers.add(0, item);
    }

    private void close() {
        finish();
    }

    /**
     * Leaving delete mode also clears every check flag, so stale selections do not carry into the
     * next session.
     */
    private void setDeleteMode(boolean bDelete) {
        mbDelete = bDelete;

        if (mbDelete) {
            mIvGarbage.setBackgroundResource(R.drawable.selector_drawing_save);
            mIvErase.setVisibility(View.VISIBLE);
        } else {
            mIvGarbage.setBackgroundResource(R.drawable.selector_garbage);
            mIvErase.setVisibility(View.GONE);

            for (ItemSticker sdata : mItemMyStickers) {
                sdata.bCheck = false;
            }
        }

        mAdapter.setDeleteMode(mbDelete);

        // The full refresh is delayed by 500 ms when leaving delete mode and posted at once when
        // entering it; both run through handleMessage.
        if ( !mbDelete )
            mHandler.sendEmptyMessageDelayed(Command.UI_DATA_SET_CHANGED, 500);
        else
            mHandler.sendEmptyMessage(Command.UI_DATA_SET_CHANGED);
    }

}
