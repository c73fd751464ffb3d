/*
 * Fills a grid of feature tiles from three parallel arrays. Each tile takes its label, icon
 * resource and background colour from the same index. The count comes from labels, so the icon and
 * colour arrays must be at least as long.
 */
package com.veltenor.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltenor.R;

public class FeaturesAdapter extends BaseAdapter {
    private Context mContext;

    private final String[] labels;
    private final int[] colors;
    private final int[] Imageid ;

    public FeaturesAdapter(Context c, String[] labels, int[] Imageid,int[] colors ) {
        mContext = c;
        this.Imageid = Imageid;
        this.labels = labels;
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        // There is no item object and every id is 0, so click handlers have to work from the
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // create a new View for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        // A recycled row is reused, and all three fields are overwritten below, so no stale data
        // remains.
        if (convertView == null) {


            grid = new View(mContext);
            grid = inflater.inflate(R.layout.feature_adapter, null);
        } else {
            grid = convertView;
        }
        LinearLayout lay_message = (LinearLayout) grid.findViewById(R.id.lay_message);

        TextView textView = (TextView) grid.findViewById(R.id.text);
        ImageView imageView = (ImageView)grid.findViewById(R.id.message);
        textView.setText(labels[position]);
        // mutate() gives this tile its own drawable, so recolouring it does not change other tiles
        // that share the resource; the cast requires the background to be a GradientDrawable.
        GradientDrawable bgShape =(GradientDrawable)lay_message.getBackground().mutate();

        bgShape.setColor(colors[position]);
        imageView.setImageResource(Imageid[position]);

        return grid;
    }
}
