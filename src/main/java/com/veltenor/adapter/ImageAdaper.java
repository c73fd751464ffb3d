/*
 * Feeds a ViewPager with photo pages: setArrayList supplies the list and triggers a refresh,
 * instantiateItem inflates a page and has an ImageLoader fill its image from the item's url, and
 * destroyItem removes the page when the pager drops it.
 */
package com.veltenor.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltenor.R;
import com.veltenor.helper.UserPhotoHelper;
import com.veltenor.imgloader.ImageLoader;

import java.util.ArrayList;

/** Pages through a user's photos, one full picture per page. */
public class ImageAdaper extends PagerAdapter {
    private Context context;
    /**
     * Starts empty so getCount is 0 until setArrayList is called.
     */
    private ArrayList<UserPhotoHelper> arrayList = new ArrayList<>();

    public ImageAdaper(Context context) {
        this.context = context;
    }

    public void setArrayList(ArrayList<UserPhotoHelper> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.load_image, container, false);
        new ImageLoader(context).DisplayImage(arrayList.get(position).url, (ImageView) view.findViewById(R.id.fullimage));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
