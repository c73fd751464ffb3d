/*
 * Lists one user's videos as thumbnails, loading each entry's thumb through the app's own
 * ImageLoader class. Each row has a delete control that is shown only when the adapter's user id
 * equals the id stored in Appprefence. Both the row and its delete control are tagged with the
 * same entry. A row click hands that entry to the abstract playVideo, and a delete click hands it
 * to the abstract delete. Like the photo adapter, addItem does not refresh the view, and remove
 * does.
 */
package com.veltenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltenor.R;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.UserVideoHelper;
import com.veltenor.imgloader.ImageLoader;

import java.util.ArrayList;

public abstract class UserVideoAdapter extends BaseAdapter {
    private ArrayList<UserVideoHelper> arrayList;
    private Context mContext;
    /**
     * The id of the user whose videos are listed, compared in each getView against the stored id.
     */
    private String userid;

    public UserVideoAdapter(Context c, String id) {
        mContext = c;
        arrayList = new ArrayList<UserVideoHelper>();
        userid = id;
    }

    public void addItem(UserVideoHelper helper) {
        arrayList.add(helper);
    }

    public void addItem(ArrayList<UserVideoHelper> helper) {
        arrayList.addAll(helper);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public UserVideoHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void remove(int position) {
        arrayList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final UserVideoHelper helper = getItem(position);
        View grid = inflater.inflate(R.layout.user_video_item, null);
        Appprefence appprefence = new Appprefence(mContext);
        // For example, if both ids are "42", the delete control is shown; any other pair hides it
        // with GONE, so it takes no space in the row.
        if (userid.equals(appprefence.getuserid())) {
            grid.findViewById(R.id.delete).setVisibility(View.VISIBLE);
        } else {
            grid.findViewById(R.id.delete).setVisibility(View.GONE);
        }

        // The listener is attached even when the control is hidden, and it reads the entry from
        // the tag set on the control further down.
        grid.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserVideoHelper userVideoHelper = (UserVideoHelper) v.getTag();
                delete(userVideoHelper);
            }
        });
        ImageView imageView = (ImageView) grid.findViewById(R.id.uservideo);
        ImageLoader imageLoader = new ImageLoader(mContext);
        imageLoader.DisplayImage(helper.thumb, imageView);
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserVideoHelper helper = (UserVideoHelper) v.getTag();
                playVideo(helper);
            }
        });
        grid.setTag(helper);
        // The delete control needs its own tag because its onClick receives the control's view,
        // not the row's.
        grid.findViewById(R.id.delete).setTag(helper);
        return grid;
    }

    public abstract void playVideo(UserVideoHelper helper);

    /**
     * The adapter does not drop the entry itself, so a subclass that deletes must call remove(int)
     * to update the list.
     */
    public abstract void delete(UserVideoHelper userVideoHelper);
}
