/*
 * Backs a grid of matched users held as MyMatchesHelper items, filled through addItem or
 * addItemAll and read back by position. Each cell shows name with age, a zodiac sign and city
 * line, and a circular profile image that the shared ImageLoader fetches from the helper's image
 * URL. The constructor sets the display options and initialises the ImageLoader singleton when
 * given an activity. Tapping a cell opens Fragment_Profile with the helper's userId passed as the
 * user_id argument.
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
import com.veltenor.helper.MyMatchesHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MyMatchesAdapter extends BaseAdapter {


    private MainActivity mContext;
    private ArrayList<MyMatchesHelper> arrayList;

    /**
     * Same placeholder drawable for loading, empty URI and failure, with memory and disk caching
     * and EXIF orientation.
     */
    private DisplayImageOptions options;

    public MyMatchesAdapter(MainActivity activity) {

        mContext = activity;
        arrayList = new ArrayList<>();

        options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.black_logo).
                showImageForEmptyUri(R.drawable.black_logo).
                showImageOnFail(R.drawable.black_logo).
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).build();

        if (mContext != null) {
            // Create global configuration and initialize ImageLoader with this	configuration
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
            ImageLoader.getInstance().init(config);
        }
    }

    public void addItem(MyMatchesHelper helper) {
        arrayList.add(helper);
    }

    /**
     * Appends the whole list in its order without removing duplicates; the caller refreshes the
     * view afterwards.
     */
    public void addItemAll(ArrayList<MyMatchesHelper> helper) {
        arrayList.addAll(helper);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public MyMatchesHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MyMatchesHelper helper = getItem(position);

        // A new cell is inflated on every call, so nothing set on an earlier cell leaks into this
        // one.
        View grid = inflater.inflate(R.layout.mymatch_adapter, null);

        TextView title = (TextView) grid.findViewById(R.id.nameyear);
        TextView cityname = (TextView) grid.findViewById(R.id.city);
        CircleImageView userprofile = (CircleImageView) grid.findViewById(R.id.img);

        // Name and age are joined first and then overwritten when age is empty or "0"; for
        // example, age "0" leaves just the name, and age "27" gives "name, 27".
        title.setText(helper.name + ", " + helper.age);
        if (helper.age.length() == 0 || helper.age.equals("0")) {
            title.setText(helper.name);
        }
        ImageButton imageButton = (ImageButton) grid.findViewById(R.id.online);
        // The sign and city are joined with a spaced separator, but a blank sign (after trimming)
        // shows the city alone.
        cityname.setText(helper.zodiac_sign + "   : :   " + helper.city);
        if (helper.zodiac_sign.trim().length() == 0) {
            cityname.setText(helper.city);
        }

        // An empty image string skips the loader, leaving the layout's default picture instead of
        // the placeholder.
        if (helper.image.toString().length() != 0) {
            ImageLoader.getInstance().displayImage(helper.image, userprofile, options);
        }

        // The online indicator exists in the layout but is always hidden for matches.
        imageButton.setVisibility(View.GONE);

        grid.setTag(helper);

        grid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag set above holds the helper, so the tapped cell's own data is used even
                // if the list has changed since.
                MyMatchesHelper myMatchesHelper = (MyMatchesHelper) v.getTag();

                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", myMatchesHelper.userId);
                fragment_profile.setArguments(bundle);
                mContext.setFragmentVisible(fragment_profile, "profile");

            }
        });

        return grid;
    }

}
