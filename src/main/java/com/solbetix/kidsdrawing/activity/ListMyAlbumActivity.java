/*
 * Lists the saved drawings from the album folder, sorts them newest first and shows them in a
 * three-column grid through MyAlbumAdapter. mItemAlbums is passed to the adapter and changed in
 * place by deletion, and mbDelete decides what a tap does. Every way out of delete mode (back, an
 * empty confirm, or finished deletion) goes through setDeleteMode(false). That call clears the
 * checks and posts a grid refresh, which handleMessage carries out.
 */
package com.solbetix.kidsdrawing.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.activity.Base.BaseActivity;
import com.solbetix.kidsdrawing.adapter.MyAlbumAdapter;
import com.solbetix.kidsdrawing.core.Command;
import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.dialog.PopupDialog;
import com.solbetix.kidsdrawing.model.ItemAlbum;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Grid of the saved drawings, newest first. A tap opens one in MyAlbumActivity. Delete mode lets
 * the user check drawings and remove their files.
 */
public class ListMyAlbumActivity extends BaseActivity implements View.OnClickListener, MyAlbumAdapter.Callback
{
    /**
     * Filled by getData before the adapter is built. Deletion removes entries in place and reports
     * each removal to the adapter by its position.
     */
    private ArrayList<ItemAlbum> mItemAlbums = new ArrayList<>();
    private MyAlbumAdapter mAdapter;
    private ImageView mIvGarbage, mIvErase;
    /**
     * True while in delete mode. Item taps then toggle checks instead of opening drawings.
     */
    private boolean mbDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_my_album);

        findViewById(R.id.iv_back).setOnClickListener(this);
        mIvGarbage = findViewById(R.id.iv_garbage);
        mIvGarbage.setOnClickListener(this);
        mIvErase = findViewById(R.id.iv_erase);

        initAds();

        getData();
        RecyclerView listView = findViewById(R.id.list_view);
        listView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        // Change animations are off so toggling a check does not make the cell flash.
        if ( listView.getItemAnimator() != null ) {
            ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        mAdapter = new MyAlbumAdapter(this, mItemAlbums);
        mAdapter.setCallback(this);
        listView.setAdapter(mAdapter);
    }

    /**
     * In delete mode, back only leaves delete mode, which also clears all checks.
     */
    @Override
    public void onBackPressed() {
        if ( mbDelete ) {
            setDeleteMode(false);
            // Refreshes at once, in addition to the delayed refresh that setDeleteMode posts, so
            // the cleared checks disappear without waiting.
            mAdapter.notifyDataSetChanged();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if ( id == R.id.iv_back ) {
            finish();
        } else if ( id == R.id.iv_garbage ) {
            // Second tap in delete mode: with nothing checked it just leaves delete mode;
            // otherwise it asks for confirmation first.
            if ( mbDelete ) {
                boolean bDelete = false;
                for (ItemAlbum item : mItemAlbums) {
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
                        // Any other choice or a plain dismissal leaves the checks and delete mode
                        // as they are.
                        PopupDialog dialog = (PopupDialog) dialogInterface;
                        if ( dialog.getChoice() == PopupDialog.CHOICE_YES ) {
                            // Backwards, so each removal leaves the positions still to visit intact.
                            for (int i = mItemAlbums.size()-1; i >= 0; i--) {
                                ItemAlbum item = mItemAlbums.get(i);
                                if ( item.bCheck ) {
                                    new File(item.filePath).delete();
                                    // For example, with checks at positions 1 and 3, position 3
                                    // goes first. Position 1 then still names the same item, and
                                    // each notifyItemRemoved index matches the list at that
                                    // moment.
                                    mItemAlbums.remove(i);
                                    mAdapter.notifyItemRemoved(i);
                                }
                            }

                            // The remaining items are all unchecked by now, so this only restores
                            // the icons and schedules the grid refresh.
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

    /**
     * In delete mode a tap toggles the check. Otherwise it opens the drawing and closes this
     * screen, since MyAlbumActivity returns by starting a new list.
     */
    @Override
    public void onItemClick(ItemAlbum item, int position) {
        Misc.playEffectSound(this, 3);
        if ( mbDelete ) {
            // Only the tapped cell is rebound, at the position the adapter reported.
            item.bCheck = !item.bCheck;
            mAdapter.notifyItemChanged(position);
        } else {
            Intent intent = new Intent(this, MyAlbumActivity.class);
            intent.putExtra("FILEPATH", item.filePath);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A long press enters delete mode with the pressed item already checked.
     */
    @Override
    public void onItemLongClick(ItemAlbum item) {
        if ( !mbDelete ) {
            Misc.playEffectSound(this, 3);
            // The check is set before setDeleteMode(true), which keeps checks on entering and
            // refreshes at once, so the pressed cell already shows as checked.
            item.bCheck = true;
            setDeleteMode(true);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Message 3000 comes from setDeleteMode and redraws the whole grid.
        if ( msg.what == Command.UI_DATA_SET_CHANGED ) {
            mAdapter.notifyDataSetChanged();
        }

        // Every message, this one included, then goes on to BaseActivity's own handling.
        super.handleMessage(msg);
    }

    /**
     * Fills mItemAlbums with the myalbum_<millis>.png files in PATH_MYALBUM, newest first. The
     * time in the name sets the order and, by its parity, the frame.
     */
    private void getData() {
        // listFiles gives null when the folder is missing or unreadable. The list then stays empty
        // and the grid shows no cells.
        File[] files = new File(Const.PATH_MYALBUM).listFiles();
        if ( files == null ) {
            return;
        }

        for (File f : files) {
            String filename = f.getName();
            if ( filename.startsWith("myalbum_") && filename.endsWith(".png") ) {
                ItemAlbum item = new ItemAlbum();
                item.filePath = f.getAbsolutePath();
                item.lastModified = f.lastModified();
                try {
                    // For example, myalbum_12345.png gives 12345, which replaces the file time as
                    // the sort key and, being odd, gives frameType 1. A middle part that is not a
                    // long, such as myalbum_a.png, throws. The catch then keeps the file time and
                    // ItemAlbum's own frameType, and the file is still listed.
                    long timeNumber = Long.parseLong(filename.replace("myalbum_", "").replace(".png", ""));
                    item.frameType = (int) (timeNumber % 2);
                    item.lastModified = timeNumber;
                } catch (Exception e) {
                }
                mItemAlbums.add(item);
            }
        }

        Collections.sort(mItemAlbums, new Comparator<ItemAlbum>() {
            @Override
            public int compare(ItemAlbum lhs, ItemAlbum rhs) {
                // Putting rhs before lhs sorts by descending number, so the largest one comes
                // first. Long.compare avoids the overflow that subtracting two longs into an int
                // could cause.
                return Long.compare(rhs.lastModified, lhs.lastModified);
            }
        });
    }

    /**
     * Entering swaps the garbage icon for the confirm icon and shows the erase icon. Leaving
     * clears every check. The grid refresh is immediate on entering and comes 500 ms later on
     * leaving.
     */
    private void setDeleteMode(boolean bDelete) {
        mbDelete = bDelete;

        if (mbDelete) {
            mIvGarbage.setBackgroundResource(R.drawable.selector_drawing_save);
            mIvErase.setVisibility(View.VISIBLE);
        } else {
            mIvGarbage.setBackgroundResource(R.drawable.selector_garbage);
            mIvErase.setVisibility(View.GONE);

            for (ItemAlbum item : mItemAlbums) {
                item.bCheck = false;
            }
        }

        // The adapter gets the new mode before the refresh message is sent, so the redraw already
        // uses it.
        mAdapter.setDeleteMode(mbDelete);

        if ( !mbDelete )
            mHandler.sendEmptyMessageDelayed(Command.UI_DATA_SET_CHANGED, 500);
        else
            mHandler.sendEmptyMessage(Command.UI_DATA_SET_CHANGED);
    }

}
