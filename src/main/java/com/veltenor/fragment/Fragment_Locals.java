/*
 * Lists nearby users fetched from the server using the device position, the stored city and a
 * distance picked on a seek bar. onCreateView first fills the list from the local table, so saved
 * rows show at once. onStart then reads the GPS position into the latitude and longitude strings
 * and calls getLocalsList when a position was found. getLocalsList also runs each time the user
 * releases the seek bar, after the distance is saved. A successful reply clears the local table
 * and refills it and a new adapter, skipping the current user's own entry. If no position is
 * available and the GPS provider is off, a dialog offers the location settings.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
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
import com.veltenor.adapter.MylocalsAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.GPSTRACKER;
import com.veltenor.helper.MyLocalsHelper;

import java.net.URLEncoder;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Locals extends BaseFragment {


    /**
     * Cached in onCreateView for use by init, the request callbacks and the dialogs.
     */
    private Activity activity;
    private MylocalsAdapter adapter;
    private ListView listView;
    private View rootView;
    private ApplicationHelper applicationHelper;
    private TextView textview;
    DiscreteSeekBar discreteSeekBar1;
    GPSTRACKER gps;
    /**
     * An empty string means no position yet; onStart only sends a request once latitude is
     * non-empty.
     */
    String latitude = "";
    String longitude = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_locals, null);
        activity = getActivity();

        applicationHelper = new ApplicationHelper(activity);
        // init needs rootView and activity set above, and must run before the adapter is filled
        // below.
        init();
        applicationHelper.setTypeFace((ViewGroup) rootView,"AvenirLTStd-Light.otf");
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
        activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.edit).setVisibility(View.GONE);
        ((TextView)activity.findViewById(R.id.txtTitle)).setText("LOCALS");

        // Shows rows saved by the last successful request while a new one may be pending.
        adapter.addALL(new TableHelper().getlocals(activity));
        adapter.notifyDataSetChanged();

        return rootView;
    }

    public void getLocalsList() {
        String url = "http://backend.example/gtalk/locals.php?latitude={latitude}&longitude={longitude}&city={city}&distance={distance}";
        final Appprefence prefence = new Appprefence(activity);

        // Each value is URL-encoded so it can sit inside the query string.
        url = url.replace("{latitude}", URLEncoder.encode(latitude));
        url = url.replace("{longitude}", URLEncoder.encode(longitude));
        url = url.replace("{city}", URLEncoder.encode(prefence.getcity())+"");
        // Distance is the seek bar progress as a whole number, for example progress 25 becomes
        // "25".
        url = url.replace("{distance}", URLEncoder.encode(discreteSeekBar1.getProgress()+""));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("RES",""+response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // When result is false the current adapter is left as it is and is simply set
                    // on the list again below.
                    if (jsonObject.getBoolean("result")) {
                        // The table is cleared before inserting, so it holds only the entries from
                        // this reply.
                        new TableHelper().deleteLocals(activity);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // A fresh adapter means rows from an earlier reply do not remain in the
                        // list.
                        adapter = new MylocalsAdapter((MainActivity) activity);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyLocalsHelper helper = new MyLocalsHelper();
                            JSONObject data = jsonArray.getJSONObject(i);
                            helper.age = data.getString("age");
                            helper.userId = data.getString("user_id");
                            helper.city = data.getString("city");
                            helper.name = data.getString("name");
                            helper.image = data.getString("image");

                            // The returned id is trimmed before comparing, so the signed-in user
                            // never appears in their own list or in the table.
                            if(!helper.userId.trim().equals(prefence.getuserid())) {
                                new TableHelper().insertLocals(activity, helper);
                                adapter.addItem(helper);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    // Set after the loop so the list shows the adapter built from this reply.
                    listView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {

                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(stringRequest, "myMatch");
    }

    @Override
    public void onStart() {
        super.onStart();
        // init already creates the tracker, so a new one is made here only if it is null.
        if (gps == null) {
            gps = new GPSTRACKER(activity);
        }

        // check if GPS enabled
        if (gps.canGetLocation()) {

            // These local doubles hide the String fields, so the values are written back through
            // this.
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            this.latitude = String.valueOf(latitude);
            this.longitude = String.valueOf(longitude);

        } else {
            LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // The dialog appears only when the GPS provider is off; if it is on but no position is
            // available, no request is sent.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                buildAlertMessageNoGps();
            }
        }
        // Each value the bar displays also updates the label, for example 10 gives "10 Miles", and
        // is returned unchanged so the bar shows the same number.
        discreteSeekBar1.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value) {
                textview.setText(value + " Miles");

                return value;
            }
        });

        // Here latitude is the String field again, because the local doubles exist only inside the
        // if block.
        if (latitude.toString().length()!=0) {
            getLocalsList();
        }
    }

    public void init() {
        adapter = new MylocalsAdapter((MainActivity) activity);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        textview = (TextView) rootView.findViewById(R.id.value);

        discreteSeekBar1 = (DiscreteSeekBar) rootView.findViewById(R.id.discrete1);
        final Appprefence prefence=new Appprefence(activity);
        // Restores the distance saved the last time the user released the bar.
        discreteSeekBar1.setProgress(prefence.getlocalsdistnace());
        gps = new GPSTRACKER(activity);

        discreteSeekBar1.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                final Appprefence appprefence = new Appprefence(activity);
                // Saved before fetching, so the next visit starts with the same distance and the
                // request uses it.
                appprefence.setlocalsdistance(discreteSeekBar1.getProgress());
                 getLocalsList();

            }

            @Override
            public void onProgressChanged(final DiscreteSeekBar discreteSeekBar, final int i, final boolean b) {

            }
        });
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        // Opens the system location settings; when the user comes back, onStart
                        // runs again and tries to read the position once more.
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.dismiss();
                    }
                });
        // With setCancelable(false) the dialog can only be closed by its two buttons.
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBack() {
        MainActivity activity = (MainActivity) this.activity;
        // Back always opens a new Fragment_features tagged "feature" instead of returning to
        // whatever screen came before.
        activity.setFragmentVisible(new Fragment_features(), "feature");
    }
}
