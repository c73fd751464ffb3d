/*
 * Shows the people who viewed the user's profile, each with name and age, city, a time string and
 * a round avatar. The constructor also initialises the shared Universal Image Loader singleton
 * from the activity, which the avatar loading relies on. Items are added with addItem or addItems,
 * and neither refreshes the view. The online button in each row is always hidden. A row click
 * opens a Fragment_Profile for that viewer's id through MainActivity.setFragmentVisible.
 */
package com.veltenor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veltenor.MainActivity;
import com.veltenor.R;
import com.veltenor.fragment.Fragment_Profile;
import com.veltenor.helper.ViewedMeHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ViewedMeAdapter extends BaseAdapter {
    private ArrayList<ViewedMeHelper> arrayList;
    /**
     * Typed as MainActivity rather than Context because the row click calls its
     * setFragmentVisible.
     */
    private MainActivity mContext;
    private DisplayImageOptions options;

    public ViewedMeAdapter(MainActivity c) {
        mContext = c;
        arrayList = new ArrayList<ViewedMeHelper>();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.black_logo)
                .showImageForEmptyUri(R.drawable.black_logo)
                .showImageOnFail(R.drawable.black_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
        // With a null activity the loader is not initialised here.
        if (mContext != null) {


            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    mContext).build();
            // This configures the process-wide ImageLoader.getInstance() used by every caller of
            // the singleton, including the photo adapter.
            ImageLoader.getInstance().init(config);
        }
    }

    public void addItem(ViewedMeHelper helper) {
        arrayList.add(helper);
    }

    /**
     * This is named addItems, unlike the overloaded addItem of the other adapters.
     */
    public void addItems(ArrayList<ViewedMeHelper> helper) {
        arrayList.addAll(helper);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public ViewedMeHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewedMeHelper helper = getItem(position);
        View grid = inflater.inflate(R.layout.viewedme_adapter, null);
        TextView textView = (TextView) grid.findViewById(R.id.nameyear);
        TextView cityname = (TextView) grid.findViewById(R.id.city);
        TextView time = (TextView) grid.findViewById(R.id.time);
        CircleImageView imageView = (CircleImageView) grid.findViewById(R.id.img);
        // For example, viewage "25" shows the name followed by ", 25".
        textView.setText(helper.viewname + ", " + helper.viewage);
        // An age of "0" replaces that text with the name alone.
        if (helper.viewage.equals("0")) {
            textView.setText(helper.viewname);
        }
        time.setText(helper.time);
        ImageButton imageButton = (ImageButton) grid.findViewById(R.id.online);
        cityname.setText(helper.viewcity);
        // An image URL that is empty after trimming skips the load, so the avatar keeps its layout
        // default.
        if (helper.viewimage.trim().length() > 0) {
            ImageLoader.getInstance().displayImage(helper.viewimage, imageView, options);
        }
        // The online indicator is hidden for every row, whatever the entry holds.
        imageButton.setVisibility(View.GONE);
        // The tag is set before the listener so the click can read the entry back from the clicked
        // view.
        grid.setTag(helper);
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewedMeHelper viewedMeHelper = (ViewedMeHelper) v.getTag();
                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                // The viewer's id travels to the profile fragment as the "user_id" argument.
                bundle.putString("user_id", viewedMeHelper.viewid);
                fragment_profile.setArguments(bundle);
                // The fragment is shown through the activity under the tag "profile".
                mContext.setFragmentVisible(fragment_profile, "profile");
            }
        });
        return grid;
    }
}
