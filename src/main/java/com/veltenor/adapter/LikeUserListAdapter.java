/*
 * Backs a list of users held as LikuserlistHelper items, each shown as a row with a name, a time
 * line and a profile picture fetched through the shared ImageLoader. The constructor builds the
 * display options and, given a non-null activity, initialises the ImageLoader singleton with a
 * default configuration before any row asks for an image. A tap opens Fragment_Profile for that
 * user. It also passes the row's bitmap when the image view is tagged, starts the
 * MyApplication.addfriend call on a background thread, and tries to dismiss two other adapters
 * before switching fragments.
 */
package com.veltenor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.fragment.Fragment_Profile;
import com.veltenor.helper.LikuserlistHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;


public class LikeUserListAdapter extends BaseAdapter {

    private MainActivity mContext;

    private ArrayList<LikuserlistHelper> arrayList;

    /**
     * Shared by every row: the same placeholder drawable covers loading, empty URI and failure,
     * and images are cached in memory and on disk with EXIF orientation applied.
     */
    private DisplayImageOptions options;

    public LikeUserListAdapter(MainActivity activity) {

        mContext = activity;
        arrayList = new ArrayList<>();

        options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.black_logo).
                showImageForEmptyUri(R.drawable.black_logo).
                showImageOnFail(R.drawable.black_logo).
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).build();

        // Initialisation is skipped for a null activity, and getView would then fail on the
        // inflater lookup anyway.
        if (mContext != null) {
            // Create global configuration and initialize ImageLoader with this	configuration
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
            ImageLoader.getInstance().init(config);
        }
    }

    public void addItem(LikuserlistHelper helper) {
        arrayList.add(helper);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public LikuserlistHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LikuserlistHelper helper = getItem(position);

        // Inflates a new row for each call rather than reusing convertView.
        View grid = inflater.inflate(R.layout.user_like_list_item, null);

        TextView title = (TextView) grid.findViewById(R.id.username);
        TextView cityname = (TextView) grid.findViewById(R.id.chatmsg);
        ImageView userprofile = (ImageView) grid.findViewById(R.id.img);

        try {

            // A non-blank imageurl is treated as a file name and appended to a fixed base path; a
            // null imageurl throws here and is only logged, which leaves the placeholder-free
            // default image.
            if (helper.imageurl.toString().trim().length() > 0) {
                ImageLoader.getInstance().displayImage("http://media.chathost.example/gtalk/user_profile_pic/" + helper.imageurl, userprofile, options);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        title.setText(helper.name);
        cityname.setText(helper.time);

        // The helper itself is the tag, so the click handler needs no position lookup.
        grid.setTag(helper);

        grid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LikuserlistHelper likuserlistHelper = (LikuserlistHelper) v.getTag();

                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", likuserlistHelper.userid);
                fragment_profile.setArguments(bundle);
                ImageView imageView = (ImageView) v.findViewById(R.id.img);
                // The bitmap is handed over only when the image view carries a tag, and then it
                // must hold a BitmapDrawable for the cast to succeed.
                if (imageView.getTag() != null) {
                    Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                    fragment_profile.setBitmap(bitmap);
                }
                // createEntry waits for the server's answer: off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the connection from the application object on the worker thread
                        // and passes the helper's imei and name.
                        MyApplication.addfriend(((MyApplication) mContext.getApplication()).getXMPPConnection(), likuserlistHelper.imei, likuserlistHelper.name);
                    }
                }).start();

                // Each dismiss runs in its own try, so one failing does not stop the other or the
                // fragment switch.
                try {
                    new ConnectListAdapter(mContext).dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    new FlirtVideoListAdapter(mContext).dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Navigation runs right away and does not wait for the addfriend thread started
                // above.
                mContext.setFragmentVisible(fragment_profile, "profile");

            }
        });

        return grid;
    }
}
