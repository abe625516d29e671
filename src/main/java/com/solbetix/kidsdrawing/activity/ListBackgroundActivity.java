/*
 * Builds a list of ItemBackgroundImage entries for one of three modes read from the launch intent,
 * shows them in a three-column grid through BackgroundAdapter, and receives the adapter's item
 * taps. Tapping a category of several images relaunches this same screen in MODE_COLORING with
 * that category, so browsing nests one screen per level. Any other pick starts DrawingActivity
 * with the item and a coloring flag derived from the mode.
 */
package com.solbetix.kidsdrawing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solbetix.kidsdrawing.R;
import com.solbetix.kidsdrawing.activity.Base.BaseActivity;
import com.solbetix.kidsdrawing.adapter.BackgroundAdapter;
import com.solbetix.kidsdrawing.core.Misc;
import com.solbetix.kidsdrawing.model.ItemBackgroundImage;

import java.util.ArrayList;

/**
 * Grid of sketchbook backgrounds, coloring categories, or the images of one coloring category,
 * chosen by the "BACKGROUND" int extra. A pick opens DrawingActivity.
 */
public class ListBackgroundActivity extends BaseActivity implements View.OnClickListener, BackgroundAdapter.Callback
{
    public static final int MODE_DRAWING = 0;
    public static final int MODE_COLORING_CATEGORY = 1;
    /**
     * The images of the category passed in "IMAGE_OBJ".
     */
    public static final int MODE_COLORING = 2;

    /**
     * listFunction value of a background drawn on black. 0 is the plain default.
     */
    public static final int FUNCTION_BLACK_BACKGROUND = 1;

    /**
     * Read once in onCreate. onItemClick derives IS_COLORING from it, so both coloring modes open
     * pictures for coloring and only MODE_DRAWING opens a free sketch.
     */
    private int mMode;
    /**
     * Built before the adapter is created. In MODE_DRAWING it holds the blank page at index 0,
     * followed by the downloaded backgrounds.
     */
    private ArrayList<ItemBackgroundImage> mItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_background);

        findViewById(R.id.iv_back).setOnClickListener(this);

        // A missing extra falls back to MODE_DRAWING, and any value other than 0 or 1 is treated
        // as MODE_COLORING.
        mMode = getIntent().getIntExtra("BACKGROUND", MODE_DRAWING);
        if ( mMode == MODE_DRAWING ) {
            mItems = Misc.getDrawingBackgroundData();
            // The built-in blank page comes first, so the sketchbook works without server data.
            ItemBackgroundImage blank = new ItemBackgroundImage();
            blank.thumbnailUrl = "assets://blank.png";
            mItems.add(0, blank);
        } else if ( mMode == MODE_COLORING_CATEGORY ) {
            mItems = Misc.getColoringBackgroundData();
        } else {
            ItemBackgroundImage category = (ItemBackgroundImage) getIntent().getSerializableExtra("IMAGE_OBJ");
            // A missing category gives an empty grid instead of a crash.
            mItems = category != null ? category.itemBackgroundImages : new ArrayList<ItemBackgroundImage>();
        }

        initAds();

        RecyclerView listView = findViewById(R.id.list_view);
        listView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        BackgroundAdapter adapter = new BackgroundAdapter(this, mItems);
        adapter.setCallback(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        if ( view.getId() == R.id.iv_back ) {
            finish();
        }
    }

    /**
     * A category of several images opens its images on a new list. A category of one opens that
     * image, and any other item opens itself.
     */
    @Override
    public void onItemClick(ItemBackgroundImage item) {
        Misc.playEffectSound(this, 3);

        // itemBackgroundImages must not be null here, because its size picks the branch. An entry
        // with an empty list falls through and is opened itself.
        if ( item.itemBackgroundImages.size() > 1 ) {
            Intent intent = new Intent(this, ListBackgroundActivity.class);
            intent.putExtra("BACKGROUND", MODE_COLORING);
            intent.putExtra("IMAGE_OBJ", item);
            startActivity(intent);
            return;
        }

        if ( item.itemBackgroundImages.size() == 1 ) {
            item = item.itemBackgroundImages.get(0);
        }

        Intent intent = new Intent(this, DrawingActivity.class);
        intent.putExtra("IMAGE_OBJ", item);
        intent.putExtra("IS_COLORING", mMode != MODE_DRAWING);
        startActivity(intent);
    }
}
