/*
 * Supplies a list view with one ColorSelectorView for each entry of Const.RESOURCE_COLOR, painted
 * with that resource's color and wired to the single click listener given to the constructor.
 * getItem and getItemId return placeholders, so the adapter itself cannot tell which color was
 * picked.
 */
package com.solbetix.kidsdrawing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solbetix.kidsdrawing.core.Const;
import com.solbetix.kidsdrawing.view.ColorSelectorView;

public class ColorSelectorAdapter extends BaseAdapter {

    private View.OnClickListener mClickListener;
    private Context mContext;
    private LayoutInflater mInflater;

    public ColorSelectorAdapter(Context context, View.OnClickListener listener) {
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mClickListener = listener;
    }

    @Override
    public int getCount() {
        return Const.RESOURCE_COLOR.length;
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
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A recycled view is repainted, not rebuilt, and is assumed to be a ColorSelectorView.
        if (view == null) {
            view = new ColorSelectorView(mContext);
        }

        ((ColorSelectorView) view).setColor(mContext.getResources().getColor(Const.RESOURCE_COLOR[position]));

        view.setOnClickListener(mClickListener);

        return view;
    }

}
