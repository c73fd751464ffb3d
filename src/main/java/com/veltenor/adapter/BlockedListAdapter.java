/*
 * Lists blocked users on a screen hosted by MainActivity and lets the user open each profile or
 * unblock each user. Rows come from BlockHelper items added through addItem or addItems. getView
 * inflates a row, loads the avatar through the shared image loader and attaches two click
 * handlers. Tapping the row opens Fragment_Profile marked as blocked. The remove button sends a
 * GET unblock request through the app's Volley queue. On a reply, the user is deleted from the
 * local hater table and inserted into the local user table if missing. The row disappears once the
 * server's message dialog is dismissed.
 */
package com.veltenor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.fragment.Fragment_Profile;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.BlockHelper;
import com.veltenor.helper.NearbyHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockedListAdapter extends BaseAdapter{

	/**
	 * The field is typed as MainActivity because row clicks call its setFragmentVisible.
	 */
	private MainActivity mContext;
 
	private DisplayImageOptions options;
	private ArrayList<BlockHelper> arrayList;
    private ApplicationHelper applicationHelper;

	public BlockedListAdapter(MainActivity c) {
		mContext = c;
		arrayList = new ArrayList<BlockHelper>();
        // The same logo is shown while loading, for an empty URL and on failure. Images are cached
        // in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.black_logo)
                .showImageForEmptyUri(R.drawable.black_logo)
                .showImageOnFail(R.drawable.black_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();

           // ImageLoader is a process-wide singleton, and it is initialised here with a default
           // configuration on each construction.
           if(mContext!=null){
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext).build();
            ImageLoader.getInstance().init(config);
        }
	}
	

	public void addItem(BlockHelper helper) {
		arrayList.add(helper);

	}

    /**
     * addItem and addItems do not notify the list, so callers must call notifyDataSetChanged,
     * whereas remove notifies by itself.
     */
    public void addItems(ArrayList<BlockHelper> helper) {
        arrayList.addAll(helper);

    }
	

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public BlockHelper getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when a row is removed.
		return position;
	}
    public void remove(BlockHelper helper){
        arrayList.remove(helper);
        notifyDataSetChanged();
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        BlockHelper helper=getItem(position);
        CircleImageView userprofile;
        // convertView is not reused; every call inflates a fresh row.
        grid = inflater.inflate(R.layout.blocked_adapter, null);
        TextView name = (TextView) grid.findViewById(R.id.nameyear);
        TextView cityname = (TextView) grid.findViewById(R.id.city);
        Button remove=(Button)grid.findViewById(R.id.remove);
        userprofile = (CircleImageView) grid.findViewById(R.id.img);
        name.setText(helper.blockname+", "+helper.blockage);
        // An age of "0" means none is shown. For example, name A with age 0 displays "A" instead
        // of "A, 0".
        if(helper.blockage.equals("0")){
            name.setText(helper.blockname);
        }

        ImageButton img = (ImageButton) grid.findViewById(R.id.online);

        cityname.setText(helper.blockcity);
        // The image is only requested for a non-blank URL; otherwise the layout's default image
        // stays.
        if (helper.blockimage.trim().length() > 0) {
            ImageLoader.getInstance().displayImage(helper.blockimage, userprofile, options);
        }
        // The online indicator is always hidden in this list.
        img.setVisibility(View.GONE);
        final Appprefence appprefence=new Appprefence(mContext);
        applicationHelper=new ApplicationHelper(mContext);
        // The item is stored as the row's tag, so the row click reads the user of that exact row.
        grid.setTag(helper);
        grid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BlockHelper helper_obj = (BlockHelper) v.getTag();
                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                // The "blocked" argument tells the profile screen that it was opened from the
                // block list.
                bundle.putString("blocked", "true");
                bundle.putString("user_id", helper_obj.blockid);
                fragment_profile.setArguments(bundle);
                mContext.setFragmentVisible(fragment_profile, "profile");
            }
        });
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholders are filled with the logged-in user's id and the blocked user's
                // id, and type=remove asks the server to unblock.
                String url="http://service.example/gtalk/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=remove";
                url=url.replace("{loginid}",appprefence.getuserid());
                url=url.replace("{blockid}",helper.blockid);
                StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The local hater row is deleted before the reply is parsed, so even a
                            // reply that is not JSON clears it locally.
                            new TableHelper().deleteHater(mContext, helper.blockid);
                            JSONObject jsonObject=new JSONObject(response);
                            // The row is removed only when the dialog is dismissed, so it stays
                            // visible while the server's message is shown.
                            Dialog dialog=applicationHelper.showMessageDialog(jsonObject.getString("message"));
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    remove(helper);
                                }
                            });
                            // A NearbyHelper is rebuilt from the block entry, keyed by imei. A
                            // null or blank name falls back to the imei.
                            NearbyHelper nearbyHelper = new NearbyHelper();
                            nearbyHelper.imei = helper.imei;
                            nearbyHelper.id = helper.blockid;
                            nearbyHelper.username = helper.blockname;

                            if ((nearbyHelper.username == null) || (nearbyHelper.username.trim().length() == 0)) {
                                nearbyHelper.username = nearbyHelper.imei;
                            }

                            String fromUserId = helper.imei + "@im.example";


                                // The user is inserted only if the imei is not already stored,
                                // which avoids a duplicate user row.
                                if (!new TableHelper().isAlreadyInserted(mContext, helper.imei)) {
                                    new TableHelper().insertUser(mContext, nearbyHelper);
                                }

                            Log.d("username",helper.blockname);
                        } catch (JSONException e) {
                            // If the reply is not JSON, the hater row is already deleted but no
                            // dialog appears, so the list row is never removed.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error, only the error text is shown. Local tables
                        // and the list stay unchanged.
                        applicationHelper.showMessageDialog(error.toString());
                    }
                });
                // The request joins the app-wide Volley queue under the tag "unblockapi".
                MyApplication.getInstance().addToRequestQueue(stringRequest, "unblockapi");
            }
        });
      
	
		return grid;
	}



}
