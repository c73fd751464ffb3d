/*
 * Shows a list of video thumbnails taken from a FlirtVideoItem list, which is held by reference
 * and never copied. Each row loads the item's image URL through the shared ImageLoader, with the
 * same placeholder and caching set-up as the other adapters. Load exceptions are logged through
 * ExceptionHandler instead of being thrown. setItem attaches a bitmap to an existing item in
 * place.
 */
package com.veltenor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veltenor.R;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.helper.FlirtVideoItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class FlirtVideoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<FlirtVideoItem> arrayList;
    private DisplayImageOptions options;
    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // There is no bounds or null check here, so an index from outside getCount would throw.
        return arrayList.get(position);
    }

    public FlirtVideoAdapter(Activity c,ArrayList<FlirtVideoItem> arrayList1) {
        context = c;
        arrayList=arrayList1;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.black_logo)
                .showImageForEmptyUri(R.drawable.black_logo)
                .showImageOnFail(R.drawable.black_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        if(context!=null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).build();
            ImageLoader.getInstance().init(config);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused, and only its thumbnail is reassigned below.
        if (convertView == null) {


            convertView = inflater.inflate(R.layout.flirt_list_item, null);
        }
        ImageView video_thumbnail=(ImageView)convertView.findViewById(R.id.video_thumbnail);
        String imageurl= arrayList.get(position).getImageUrl();
        Log.d("flirt_image_url",imageurl);
        // The URL is stored as the tag and read back for the load, so the view carries the URL it
        // was last given.
        video_thumbnail.setTag(imageurl);

        // Any exception from the loader call is written to the app log, and the row is still
        // returned.
        try {
            ImageLoader.getInstance().displayImage(video_thumbnail.getTag().toString(), video_thumbnail, options);
        } catch (Exception e) {
            ExceptionHandler.appendLog(e);
        }

        return convertView;
    }

    /**
     * The same item object is modified and written back to the same index, and the list is not
     * refreshed, so a redraw waits for the next notify.
     */
    public void setItem(int postion, Bitmap bitmap){
        FlirtVideoItem item=arrayList.get(postion);
        item.setBitmap(bitmap);
        arrayList.set(postion,item);
    }
}
