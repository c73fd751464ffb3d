/*
 * Shows the user's favourites list, first from a local table cache and then from a server
 * response. onCreateView binds an empty adapter, fills it with cached rows and starts a GET
 * request. A successful response with result true clears the cache and rebuilds both the cache and
 * a fresh adapter from the "data" array, then attaches that adapter to the list. A false result
 * shows the server's message, and parse or network failures show an error dialog. Back returns to
 * Fragment_features.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.adapter.FavoriteAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.FavoriteHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Favorite extends BaseFragment {


    private View rootView;
    private Activity activity;
    private ApplicationHelper applicationHelper;
    private FavoriteAdapter adapter;
    private ListView listView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, null);
        activity = getActivity();
        applicationHelper = new ApplicationHelper(activity);
        // init creates the adapter, so it has to run before the cached rows are added to it below.
        init();
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);
        activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
        activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.edit).setVisibility(View.GONE);
        ((TextView)activity.findViewById(R.id.txtTitle)).setText("DOPE CHICKS");
        // Cached favourites are shown straight away, before the network reply arrives.
        adapter.addItems(new TableHelper().getfavourite(activity));

        getFavoriteList();
        return rootView;
    }

    public void getFavoriteList() {

        String url = "http://api.example/gtalk/favorite.php?userid={userId}";
        // The {userId} placeholder is filled with the user id stored in Appprefence.
        url = url.replace("{userId}", new Appprefence(activity).getuserid());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A new adapter per response means server data replaces the cached rows rather
                // than adding to them.
                adapter = new FavoriteAdapter((MainActivity) activity);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    if ((jsonObject.getBoolean("result"))) {

                        // Replace the locally cached favourites with the server list
                        new TableHelper().deletefav(activity);
                        JSONArray userlist = jsonObject.getJSONArray("data");

                        for (int i = 0; i < userlist.length(); i++) {

                            FavoriteHelper helper = new FavoriteHelper();

                            JSONObject object = userlist.getJSONObject(i);
                            // A missing key throws JSONException and jumps to the catch. Entries
                            // read before it are already in the cache, but this adapter has not
                            // been attached yet, so the list keeps showing the previous adapter.
                            helper.id = object.getString("id");
                            helper.favid = object.getString("favid");
                            helper.favage = object.getString("favage");
                            helper.userId = object.getString("userid");
                            helper.favcity = object.getString("favcity");
                            helper.favname = object.getString("favname");
                            helper.favimage = object.getString("favimage");
                            helper.time = object.getString("time");
                            adapter.addItem(helper);
                            adapter.notifyDataSetChanged();

                            new TableHelper().insertFav(activity, helper);
                        }
                        // Attached only after the loop, so the list switches to the server data in
                        // one step.
                        listView.setAdapter(adapter);

                        // An empty server list prompts the user to add favourites; the dismiss
                        // listener does nothing.
                        if (adapter.getCount() == 0) {

                            final Dialog dialog = applicationHelper.showMessageDialog("Please add Dope Chicks to your list");
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                }
                            });

                        }

                    } else {
                        final Dialog dialog = applicationHelper.showMessageDialog((jsonObject.getString("message")));
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Timeouts and lost connections get a generic message; any other Volley error is
                // shown via its toString().
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    applicationHelper.showMessageDialog(volleyError.toString());
                }
            }
        });
        // Queued on the application-wide request queue under the tag "fav_api".
        MyApplication.getInstance().addToRequestQueue(stringRequest, "fav_api");
    }

    public void init() {
        // The cast requires the hosting activity to be a MainActivity.
        adapter = new FavoriteAdapter((MainActivity) activity);
        listView = (ListView) rootView.findViewById(R.id.fav_list);
        listView.setAdapter(adapter);

    }

    @Override
    public void onBack() {
        // Back always goes to a new Fragment_features, shown under the tag "feature".
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setFragmentVisible(new Fragment_features(), "feature");
    }
}
