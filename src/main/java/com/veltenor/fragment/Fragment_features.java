/*
 * Shows the home grid of features after sign-in and wires the toolbar's logout. onCreateView
 * builds the grid from three parallel resource arrays, shows the toolbar items this screen needs,
 * starts ChatService if it is not running and reports the device location once. A cell click opens
 * the matching screen through MainActivity; logout clears the stored sign-in state, stops the chat
 * service and restarts MainActivity.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.login.LoginManager;
import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.adapter.FeaturesAdapter;
import com.veltenor.helper.ApiHelper;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.helper.GPSTRACKER;
import com.veltenor.service.ChatService;

import java.net.URLEncoder;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Fragment_features extends BaseFragment {

    private View rootView;
    private Activity activity;
    private ApplicationHelper applicationHelper;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid position indexes both arrays, so the fragment and tag lists must stay in
            // the same order as the grid's labels; all ten fragments are built on every click,
            // though only one is shown.
            BaseFragment[] fragments = {new Fragment_nearby(), new Fragment_Connect(), new Fragment_MyMatches(),
                    new Fragment_Locals(), new Fragment_Flirt(), new Fragment_Profile(), new Fragment_Favorite(),
                    new Fragment_Blocked(), new Fragment_FriendList(), new Fragment_ViewedMe()};
            String[] tags = {"nearby", "connect", "mymatches", "locals", "flirt", "profile", "favorite",
                    "blocked", "friendlist", "viewedme"};
            ((MainActivity) activity).setFragmentVisible(fragments[position], tags[position]);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_features, null);
        // Kept in a field because the click listeners and logout run after this method returns and
        // use it.
        activity = getActivity();
        applicationHelper = new ApplicationHelper(activity);
        // init needs activity and rootView set above, since it builds the adapter with the
        // activity.
        init();
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");

        //set visibility
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.logo).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.btnBack).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        activity.findViewById(R.id.edit).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
        ((TextView) activity.findViewById(R.id.txtTitle)).setText("");

        // The logout listener lives on the activity's toolbar, so it is set again each time this
        // view is created.
        activity.findViewById(R.id.ic_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // Checked first so that returning to this screen does not call startService again while
        // the service runs.
        if (!ApplicationHelper.isMyServiceRunning(activity, ChatService.class)) {
            activity.startService(new Intent(activity, ChatService.class));
        }
        setLatLong();

        return rootView;
    }

    private void init() {
        // The three arrays are read side by side; labels sets the length, and an icon or colour
        // missing at an index falls back to 0.
        String[] labels = getResources().getStringArray(R.array.features);
        TypedArray icons = getResources().obtainTypedArray(R.array.feature_icons);
        TypedArray colorArray = getResources().obtainTypedArray(R.array.feature_colors);
        int[] imageId = new int[labels.length];
        int[] colors = new int[labels.length];
        for (int i = 0; i < labels.length; i++) {
            imageId[i] = icons.getResourceId(i, 0);
            colors[i] = colorArray.getColor(i, 0);
        }
        // TypedArrays must be recycled once read; the ids and colours were copied into plain
        // arrays first.
        icons.recycle();
        colorArray.recycle();

        GridView gridView = (GridView) rootView.findViewById(R.id.gridView);
        gridView.setAdapter(new FeaturesAdapter(activity, labels, imageId, colors));
        gridView.setOnItemClickListener(itemClickListener);
    }

    // report the device's position so that Locals finds users near each other
    private void setLatLong() {
        GPSTRACKER gps = new GPSTRACKER(activity);
        // Without a last known location the request is skipped altogether.
        if (!gps.canGetLocation()) {
            return;
        }
        String url = ApiHelper.SET_USER_LATLONG;
        // The user id is URL-encoded as it goes into the URL; the coordinates go in as Java's
        // decimal text, e.g. -33.86 stays -33.86.
        url = url.replace("{userid}", URLEncoder.encode(new Appprefence(activity).getuserid()));
        url = url.replace("{latitude}", String.valueOf(gps.getLatitude()));
        url = url.replace("{longitude}", String.valueOf(gps.getLongitude()));
        // The reply is ignored; only failures are logged.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ExceptionHandler.appendLog(error);
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "addlatlong");
    }

    // sign out as AlertDialogActivity's Verify does
    private void logout() {
        Appprefence appprefence = new Appprefence(activity);
        // Clears the Facebook and verification flags and the stored user details before the app
        // restarts below.
        appprefence.setfacebook(false);
        appprefence.setAccountVerify(false);
        appprefence.cleardetail();
        // Clears the launcher badge count.
        ShortcutBadger.with(activity).remove();
        LoginManager.getInstance().logOut();
        if (ApplicationHelper.isMyServiceRunning(activity, ChatService.class)) {
            activity.stopService(new Intent(activity, ChatService.class));
        }
        // Finishes this activity and starts a new MainActivity, so the app reopens from its start
        // with the cleared preferences.
        activity.finish();
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        ExceptionHandler.appendLog("logout");
    }

    @Override
    public void onBack() {
        // Back from the home grid closes the activity.
        activity.finish();
    }
}
