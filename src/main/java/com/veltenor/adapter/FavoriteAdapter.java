/*
 * Backs a list of favourite users held in memory: each row shows the name, with the age unless the
 * age is "0", the city and an avatar drawn through the shared ImageLoader singleton. Tapping a row
 * opens the profile fragment through MainActivity, passing the stored user id. The remove button
 * deletes the favourite from the local table at once, then sends a GET request to the server. Once
 * the server's message dialog is dismissed, the item is dropped from the list and the view
 * refreshes. The constructor initialises the ImageLoader, so the adapter has to exist before any
 * row is drawn.
 */
package com.veltenor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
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
import com.veltenor.helper.FavoriteHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAdapter extends BaseAdapter {
    private MainActivity mContext;
    private ArrayList<FavoriteHelper> arrayList;
    private DisplayImageOptions options;
    private ApplicationHelper applicationHelper;
    /**
     * Uses the same placeholder for loading, empty URI and failed loads, caching in memory and on
     * disk; the loader is initialised only for a non-null activity, and getView depends on that.
     */
    public FavoriteAdapter(MainActivity c) {
        mContext = c;
        arrayList=new ArrayList<>();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.black_logo)
                .showImageForEmptyUri(R.drawable.black_logo)
                .showImageOnFail(R.drawable.black_logo).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        if(mContext!=null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    mContext).build();
            ImageLoader.getInstance().init(config);
        }
    }
    /**
     * Neither add method calls notifyDataSetChanged, so callers must refresh the list after
     * adding.
     */
    public void addItem(FavoriteHelper helper)
    {
        arrayList.add(helper);
    }
    public void addItems(ArrayList<FavoriteHelper> helper)
    {
        arrayList.addAll(helper);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }



    @Override
    public FavoriteHelper getItem(int position) {
        return arrayList.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id shifts when an earlier item is removed.
        return position;
    }
    /**
     * List.remove drops only the first element equal to helper, then the view redraws.
     */
    public void remove(FavoriteHelper helper) {
        arrayList.remove(helper);
        notifyDataSetChanged();
    }

    // create a new View for each item referenced by the Adapter
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {




        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final FavoriteHelper  helper=getItem(position);
        // A fresh row is inflated on every call, because convertView is not reused.
        View grid = inflater.inflate(R.layout.favorite_adapter, null);


        final TextView textView = (TextView) grid.findViewById(R.id.nameyear);
        final TextView cityname = (TextView) grid.findViewById(R.id.city);



        Button removefav=(Button) grid.findViewById(R.id.remove);
        CircleImageView imageView = (CircleImageView) grid.findViewById(R.id.img);
        // For example, name "Ana" with age "25" shows "Ana, 25", while age "0" shows just "Ana".
        textView.setText(helper.favname+", "+helper.favage );
        if(helper.favage.equals("0"))
            textView.setText(helper.favname);

        ImageButton imageButton = (ImageButton) grid.findViewById(R.id.online);

        cityname.setText(helper.favcity);
        // A blank or whitespace-only image URL skips loading, so the view keeps its layout
        // default.
        if (helper.favimage.trim().length() > 0)
            ImageLoader.getInstance().displayImage(helper.favimage, imageView, options);

        imageButton.setVisibility(View.GONE);

        // The tag carries the helper so the click listener can read it back from the clicked view.
        grid.setTag(helper);
        final Appprefence appprefence=new Appprefence(mContext);
           // The field is replaced on each getView call, and the network callbacks read whichever
           // instance was set last.
           applicationHelper=new ApplicationHelper(mContext);
        grid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteHelper favoriteHelper = (FavoriteHelper) v.getTag();
                Fragment_Profile profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", favoriteHelper.favid);
                profile.setArguments(bundle);
                mContext.setFragmentVisible(profile, "profile");
            }
        });
        removefav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The placeholders are replaced with the URL-encoded login id and favourite id.
                String url="http://app-backend.example/gtalk/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=remove";
                url=url.replace("{loginid}",Uri.encode(appprefence.getuserid()));
                url=url.replace("{favoriteid}",Uri.encode(helper.favid));
                TableHelper tableHelper=new TableHelper();
                // The local row is deleted before the request is sent, so it is gone locally
                // whatever the server replies.
                tableHelper.deletefav(mContext,helper.favid);
                StringRequest postRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject=new JSONObject(response);
                                    // The server's "message" field is shown, and the item leaves
                                    // the adapter only when that dialog is dismissed.
                                    Dialog dialog= applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            remove(helper);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // If parsing fails the exception text is shown instead, and
                                    // the item stays in the adapter.
                                    applicationHelper.showMessageDialog(e.toString());
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On a network error only the error text is shown, and the row
                                // stays listed.
                                applicationHelper.showMessageDialog(error.toString());
                            }
                        }
                ) ;

                // The request goes into the application's shared Volley queue under the tag
                // "unblockapi".
                MyApplication.getInstance().addToRequestQueue(postRequest, "unblockapi");

            }
        });
        return grid;
    }

}
