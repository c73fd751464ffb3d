/*
 * Shows the signed-in user's match list, first from the locally stored matches and then, when
 * needed, from the server. Filter values arrive through setArguments, which has to run before the
 * view is created so that isFilter, the filter strings and the age bounds are in place when
 * getMatchesList builds its query. The server response replaces the stored matches table, leaving
 * out the user's own row and rows with a blank imei. A new adapter is then filled from that table
 * and bound to the list. The toolbar is set up for this screen, and its filter button opens the
 * filter fragment.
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
import com.veltenor.adapter.MyMatchesAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.MyMatchesHelper;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_MyMatches extends BaseFragment {
    private View rootView;
    private MyMatchesAdapter adapter;
    private ListView listView;
    private Activity activity;
    private ApplicationHelper applicationHelper;


    /**
     * Filter values sent as query parameters. Any left null by setArguments are reset to "" in
     * getMatchesList before encoding, because URLEncoder.encode throws on null.
     */
    String u_classification = "", u_rel_status = "", u_zodiac_sign = "", u_occ = "", u_rel_pre = "", u_income_level = "";
    String u_eth = "", u_fav_mov = "", u_drink = "", u_smoke = "", u_exercise = "", u_ideal_spot = "", u_here_for = "";
    /**
     * min and max are the age bounds that setArguments parses from u_age.
     */
    String u_kids = "", min = "", max = "", u_age = "";
    /**
     * Set from the bundle. When true, the view always fetches from the server, and the stored
     * matches are cleared after the filtered results are shown, so the next unfiltered opening
     * finds an empty cache and fetches again.
     */
    private boolean isFilter = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_matches, null);
        activity = getActivity();
        applicationHelper = new ApplicationHelper(activity);
        // init creates the adapter and finds the list view; the cached-match loading below depends
        // on both.
        init();
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");


        // Toolbar for this screen: the back button and the my-match filter icon are shown, and the
        // other actions are hidden.
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);

        activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.edit).setVisibility(View.GONE);
        // Replaces this fragment with the filter fragment, passing "int" = "0" as its argument.
        activity.findViewById(R.id.ic_filter_mymatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) activity;
                Bundle args = new Bundle();
                args.putString("int", "0");
                Fragment_Connect_Filter connect_filter = new Fragment_Connect_Filter();
                connect_filter.setArguments(args);
                mainActivity.setFragmentVisible(connect_filter, "filter");
            }
        });
        ((TextView) activity.findViewById(R.id.txtTitle)).setText("MY MATCHES");
        // Cached matches appear at once from the local table, before any network call.
        adapter.addItemAll(new TableHelper().getMyMatches(activity));
        listView.setAdapter(adapter);

        // The server is contacted only when the cache is empty or a filter is active; otherwise
        // the cached list is left as it is.
        if (adapter.getCount() == 0 || isFilter) {
            getMatchesList();
        }
        return rootView;
    }


    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // getBoolean yields false for a missing key and getString yields null, so absent filters
        // become null fields that getMatchesList later blanks.
        isFilter = bundle.getBoolean("isfilter");
        u_classification = bundle.getString("u_classification");
        u_age = bundle.getString("u_age");
        u_rel_status = bundle.getString("u_rel_status");
        u_zodiac_sign = bundle.getString("u_zodiac_sign");
        u_occ = bundle.getString("u_occ");
        u_rel_pre = bundle.getString("u_rel_pre");
        u_eth = bundle.getString("u_eth");
        u_kids = bundle.getString("u_kids");
        u_fav_mov = bundle.getString("u_fav_mov");
        u_drink = bundle.getString("u_drink");
        u_smoke = bundle.getString("u_smoke");
        u_exercise = bundle.getString("u_exercise");
        u_ideal_spot = bundle.getString("u_ideal_spot");
        u_here_for = bundle.getString("u_here_for");
        // A dash form splits into two bounds, for example "25-30" gives min "25" and max "30".
        // Otherwise the first two whitespace-separated tokens are used, and a lower bound of "40"
        // gets max "500" so the upper end is effectively open.
        if (u_age != null && u_age.trim().toString().length() != 0) {
            if (u_age.contains("-")) {
                String[] arrs = u_age.split("-");
                min = arrs[0];
                max = arrs[1];
            } else {
                String[] arrs = u_age.split("\\s+");
                min = arrs[0];
                max = arrs[1];
                if (min.equals("40")) {
                    max = "500";
                }
            }
        }
    }

    public void getMatchesList() {
        // Each {name} placeholder is replaced below by its URL-encoded value.
        String url = "http://api.example/gtalk/mymatches_filter.php?login-id={login-id}&relationship-status={relationship-status}&zipcode={zipcode}&ethnicity={ethnicity}&body-type={body-type}&education={education}&occupation={occupation}&zodiac-sign={zodiac-sign}&classification={classification}&kids={kids}&smoke={smoke}&drink={drink}&exercise={exercise}&fav-movies={fav-movies}&ideal-spot={ideal-spot}&pets={pets}&here_for={here_for}&min-age={min-age}&max-age={max-age}";

        final Appprefence appprefence = new Appprefence(activity);
        url = url.replace("{login-id}", URLEncoder.encode(appprefence.getuserid()));
        // With no stored zip code, "0" is sent in its place.
        if (appprefence.getzip_code().toString().length() != 0) {
            url = url.replace("{zipcode}", URLEncoder.encode(appprefence.getzip_code()));
        } else {
            url = url.replace("{zipcode}", URLEncoder.encode("0"));
        }
        if (min == null) {
            min = "";
        }
        url = url.replace("{min-age}", URLEncoder.encode(min));
        if (max == null) {
            max = "";
        }
        url = url.replace("{max-age}", URLEncoder.encode(max));
        if (u_rel_status == null) {
            u_rel_status = "";
        }
        url = url.replace("{relationship-status}", URLEncoder.encode(u_rel_status));
        // Body type, education and pets are always sent empty.
        url = url.replace("{body-type}", URLEncoder.encode(""));
        if (u_eth == null) {
            u_eth = "";
        }
        url = url.replace("{ethnicity}", URLEncoder.encode(u_eth));
        url = url.replace("{education}", URLEncoder.encode(""));

        if (u_occ == null) {
            u_occ = "";
        }
        url = url.replace("{occupation}", URLEncoder.encode(u_occ));
        if (u_zodiac_sign == null) {
            u_zodiac_sign = "";
        }
        url = url.replace("{zodiac-sign}", URLEncoder.encode(u_zodiac_sign));
        if (u_classification == null) {
            u_classification = "";
        }
        url = url.replace("{classification}", URLEncoder.encode(u_classification));
        if (u_kids == null) {
            u_kids = "";
        }
        url = url.replace("{kids}", URLEncoder.encode(u_kids));
        // The template has no {income-level} placeholder, so this replace leaves the URL
        // unchanged.
        if (u_income_level == null) {
            u_income_level = "";
        }
        url = url.replace("{income-level}", URLEncoder.encode(u_income_level));
        if (u_here_for == null) {
            u_here_for = "";
        }
        url = url.replace("{here_for}", URLEncoder.encode(u_here_for));
        if (u_smoke == null) {
            u_smoke = "";
        }
        url = url.replace("{smoke}", URLEncoder.encode(u_smoke));

        if (u_drink == null) {
            u_drink = "";
        }
        url = url.replace("{drink}", URLEncoder.encode(u_drink));
        if (u_exercise == null) {
            u_exercise = "";
        }
        url = url.replace("{exercise}", URLEncoder.encode(u_exercise));
        if (u_fav_mov == null) {
            u_fav_mov = "";
        }
        url = url.replace("{fav-movies}", URLEncoder.encode(u_fav_mov));
        if (u_ideal_spot == null) {
            u_ideal_spot = "";
        }
        url = url.replace("{ideal-spot}", URLEncoder.encode(u_ideal_spot));
        url = url.replace("{pets}", URLEncoder.encode(""));

        // Volley delivers both callbacks on the main thread, so they can touch the list view and
        // show dialogs directly.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A missing "result" or "data" key throws JSONException, which the catch below
                    // turns into a generic error dialog.
                    boolean result = jsonObj.getBoolean("result");
                    if (result) {
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        // The table is cleared before inserting so that it holds only this
                        // response's rows. If a row lacks one of the read keys, getString throws
                        // and the table keeps only the rows inserted before it.
                        new TableHelper().deleteMyMatches(activity);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyMatchesHelper matchesHelper = new MyMatchesHelper();
                            JSONObject object = jsonArray.getJSONObject(i);
                            matchesHelper.age = object.getString("age");
                            matchesHelper.userId = object.getString("user_id");
                            matchesHelper.city = object.getString("city");
                            matchesHelper.name = object.getString("name");
                            matchesHelper.image = object.getString("image");
                            matchesHelper.imei = object.getString("imei");
                            matchesHelper.zodiac_sign = object.getString("zodiac_sign");
                            // The user's own id and entries with a blank imei are not stored.
                            if (!matchesHelper.userId.trim().equals(appprefence.getuserid()) && matchesHelper.imei.toString().trim().length() != 0) {
                                new TableHelper().insertMymatches(activity, matchesHelper);
                            }
                        }
                        // A fresh adapter is needed because the existing one already holds the
                        // cached rows; adding to it would duplicate them.
                        adapter = new MyMatchesAdapter((MainActivity) activity);
                        adapter.addItemAll(new TableHelper().getMyMatches(activity));
                        listView.setAdapter(adapter);
                        // Filtered results are shown but not kept as the cache.
                        if (isFilter) new TableHelper().deleteMyMatches(activity);
                    } else {
                        // An unsuccessful result clears both the table and the visible list.
                        new TableHelper().deleteMyMatches(activity);
                        adapter = new MyMatchesAdapter((MainActivity) activity);
                        listView.setAdapter(adapter);
                    }
                    // When nothing is left to show, a message dialog reports it; its dismiss
                    // listener does nothing.
                    if (adapter.getCount() == 0) {
                        Dialog dialog = applicationHelper.showMessageDialog("NO matches found!");
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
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
            public void onErrorResponse(VolleyError error) {
                // Timeouts and missing connections get the generic message; any other Volley error
                // is shown with its toString text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });
        // The request is queued on the application's shared request queue under the tag "myMatch".
        MyApplication.getInstance().addToRequestQueue(strReq, "myMatch");
    }

    /**
     * Creates an empty adapter and binds it to the list; onCreateView calls this before using
     * adapter or listView.
     */
    public void init() {
        adapter = new MyMatchesAdapter((MainActivity) activity);
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);
    }

    /**
     * Back navigation replaces this screen with the features fragment.
     */
    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setFragmentVisible(new Fragment_features(), "feature");
    }
}
