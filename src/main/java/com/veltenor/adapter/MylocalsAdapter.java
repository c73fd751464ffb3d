/*
 * Backs a grid of local users held as MyLocalsHelper items, added one by one or in bulk and read
 * by position. Each cell gets the name with age, the city, and a circular profile image that the
 * shared ImageLoader fetches. The constructor builds the display options and initialises the
 * ImageLoader singleton when the activity is non-null. A tap opens Fragment_Profile with the
 * helper's userId under the user_id key.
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
import com.veltenor.helper.MyLocalsHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class MylocalsAdapter extends BaseAdapter {


    private MainActivity mContext;
    private ArrayList<MyLocalsHelper> arrayList;

    /**
     * Placeholder for loading, empty URI and failure is the same drawable; images are cached in
     * memory and on disk, honouring EXIF orientation.
     */
    private DisplayImageOptions options;

    public MylocalsAdapter(MainActivity activity) {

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

    /**
     * Appends every helper in the given order, keeping any duplicates; nothing here notifies the
     * view.
     */
    public void addALL(ArrayList<MyLocalsHelper> helpers) {
        arrayList.addAll(helpers);
    }

    public void addItem(MyLocalsHelper helper) {
        arrayList.add(helper);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public MyLocalsHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MyLocalsHelper helper = getItem(position);

        // Inflates a fresh cell for each call instead of reusing convertView.
        View grid = inflater.inflate(R.layout.mylocls_adapter, null);

        TextView title = (TextView) grid.findViewById(R.id.nameyear);
        TextView cityname = (TextView) grid.findViewById(R.id.city);
        CircleImageView userprofile = (CircleImageView) grid.findViewById(R.id.img);

        // Only the exact string "0" drops the age; for example, age "0" shows the name alone,
        // while an empty age still shows the name followed by a comma.
        title.setText(helper.name + ", " + helper.age);
        if (helper.age.equals("0")) {
            title.setText(helper.name);
        }
        ImageButton imageButton = (ImageButton) grid.findViewById(R.id.online);
        // The city is shown as given, with no zodiac part, unlike the matches grid.
        cityname.setText(helper.city);

        // The image URL is trimmed before the length check, so a whitespace-only value is skipped
        // and the layout default stays.
        if (helper.image.trim().length() > 0) {
            ImageLoader.getInstance().displayImage(helper.image, userprofile, options);
        }

        // The online indicator is always hidden in this grid.
        imageButton.setVisibility(View.GONE);

        grid.setTag(helper);

        grid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The helper comes back from the tag, so the profile opened is the one this cell
                // was built from.
                MyLocalsHelper myLocalsHelper = (MyLocalsHelper) v.getTag();

                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", myLocalsHelper.userId);
                fragment_profile.setArguments(bundle);
                mContext.setFragmentVisible(fragment_profile, "profile");

            }
        });

        return grid;
    }
}
