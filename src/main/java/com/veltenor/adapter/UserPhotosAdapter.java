/*
 * Shows a list of user photos, loading each entry's URL through the Universal Image Loader
 * singleton with one set of display options built in the constructor. Entries live in an internal
 * list that addItem appends to and remove deletes from. Only remove refreshes the view, so after
 * adding, callers must call notifyDataSetChanged themselves. Each row is tagged with its entry,
 * and a row click passes that entry to the abstract onImageClick, which a subclass supplies.
 */
package com.veltenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltenor.R;
import com.veltenor.helper.UserPhotoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public abstract class UserPhotosAdapter extends BaseAdapter {
    private ArrayList<UserPhotoHelper> arrayList;
    private Context mContext;
    private DisplayImageOptions options;

    public UserPhotosAdapter(Context c) {
        mContext = c;
        arrayList = new ArrayList<UserPhotoHelper>();
        // The black_logo drawable stands in while loading, for an empty URI and after a failed
        // load. Decoded images are cached in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.black_logo)
                .showImageForEmptyUri(R.drawable.black_logo)
                .showImageOnFail(R.drawable.black_logo)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    public void addItem(UserPhotoHelper helper) {
        arrayList.add(helper);
    }

    public void addItem(ArrayList<UserPhotoHelper> helper) {
        arrayList.addAll(helper);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public UserPhotoHelper getItem(int position) {
        // The position must be within 0 to getCount() - 1, or ArrayList.get throws.
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids of later rows shift down by one after a remove.
        return position;
    }

    public void remove(int position) {
        // This is the index overload of ArrayList.remove, so later entries move up one place.
        arrayList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final UserPhotoHelper helper = getItem(position);
        View grid = inflater.inflate(R.layout.user_photo_item, null);
        ImageView imageView = (ImageView) grid.findViewById(R.id.userphto);
        // A URL that is empty after trimming skips the load, and the image view keeps what the
        // layout gives it.
        if (helper.url.trim().length() > 0) {
            ImageLoader.getInstance().displayImage(helper.url, imageView, options);
        }
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry comes from the row's tag, not from the enclosing helper, so the click
                // reports whatever the tag holds when it fires.
                UserPhotoHelper helper = (UserPhotoHelper) v.getTag();
                onImageClick(helper);
            }
        });
        grid.setTag(helper);
        return grid;
    }

    public abstract void onImageClick(UserPhotoHelper helper);
}
