/*
 * Shows users, each with a message and a time, and opens that user's profile when a row is tapped.
 * Items come from addItem. getView inflates a row, loads the avatar through the shared image
 * loader and keeps the item as the row's tag. The click handler builds Fragment_Profile for the
 * user and passes the avatar bitmap along when the image view has a tag. It hands the user's imei
 * and name, with the XMPP connection, to MyApplication.addfriend on a background thread. It then
 * calls dismiss on newly built ConnectListAdapter and FlirtVideoListAdapter instances and switches
 * screens through MainActivity.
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


public class CommentUserListAdapter extends BaseAdapter {

	/**
	 * The field is typed as MainActivity because the click handler needs setFragmentVisible and
	 * the application's XMPP connection.
	 */
	private MainActivity mContext;
 
	private DisplayImageOptions options;
	private ArrayList<LikuserlistHelper> arrayList;
 
	public CommentUserListAdapter(MainActivity c) {
		mContext = c;
		arrayList = new ArrayList<LikuserlistHelper>();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.black_logo)
		.showImageForEmptyUri(R.drawable.black_logo)
		.showImageOnFail(R.drawable.black_logo)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true).build();

		if(mContext!=null){
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
			// The image loader is a process-wide singleton, and it is initialised with a default
			// configuration on each construction.
			ImageLoader.getInstance().init(config);
		}
	}
	

	/**
	 * addItem does not notify the list, so the caller must call notifyDataSetChanged after adding.
	 */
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
	public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        LikuserlistHelper helper=getItem(position);
        // convertView is not reused; every call inflates a new row.
        grid = inflater.inflate(R.layout.usercommentlist, null);
        TextView name = (TextView) grid.findViewById(R.id.username);
        TextView cityname = (TextView) grid.findViewById(R.id.chatmsg);
        TextView time=(TextView)grid.findViewById(R.id.time);
        ImageView userprofile = (ImageView) grid.findViewById(R.id.img);
        try{
        // A null imageurl throws inside the try and is only logged, which leaves the layout's
        // default image in place.
        if (helper.imageurl.toString().trim().length() > 0) {
            ImageLoader.getInstance().displayImage(helper.imageurl, userprofile, options);
        }
        }catch(Exception e){
            e.printStackTrace();
        }
        name.setText(helper.name);
        cityname.setText(helper.msg);
        time.setText(helper.time);

        // The item is kept as the row's tag, so the click handler reads the user of the row that
        // was tapped.
        grid.setTag(helper);
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LikuserlistHelper likuserlistHelper = (LikuserlistHelper) v.getTag();
                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", likuserlistHelper.userid);
                fragment_profile.setArguments(bundle);
                ImageView im = (ImageView) v.findViewById(R.id.img);
                // The avatar is handed to the profile only when the image view carries a tag; its
                // drawable is then read as a BitmapDrawable.
                if (im.getTag() != null) {
                    Bitmap map = ((BitmapDrawable) im.getDrawable()).getBitmap();
                    fragment_profile.setBitmap(map);
                }
                // createEntry waits for the server's answer: off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.addfriend(((MyApplication) mContext.getApplication()).getXMPPConnection(), likuserlistHelper.imei, likuserlistHelper.name);
                    }
                }).start();

                // Each dismiss call sits in its own try, so a failure in one does not stop the
                // other or the screen switch below.
                try{
                    ConnectListAdapter connectListAdapter = new ConnectListAdapter(mContext);
                    connectListAdapter.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }


                try{
                    FlirtVideoListAdapter flirtVideoListAdapter = new FlirtVideoListAdapter(mContext);
                    flirtVideoListAdapter.dismiss();
                }catch(Exception e){
                    e.printStackTrace();
                }

                // The screen switches last, after the background addfriend thread has been
                // started. That thread may still be running when the profile appears.
                mContext.setFragmentVisible(fragment_profile, "profile");
            }
        });
		
		return grid;
	}


	  
}
