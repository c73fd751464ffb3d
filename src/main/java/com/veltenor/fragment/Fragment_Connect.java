/*
 * Shows a paged set of user profiles as a grid and as a list. Both are filled first from rows
 * cached through TableHelper, then from a backend page fetched with Retrofit in getNearerFriends1.
 * The grid pages with the back and next buttons, and each request replaces its contents; the list
 * fetches the next page through EndlessScroll when scrolled to its end and appends it. The fields
 * page, total_page, filter and loading are shared by the view setup, button handlers, scroll
 * listener and response callbacks. Filter values arrive through setArguments, which must run
 * before onCreateView reads filter; scroll positions, page and view mode are saved to Appprefence
 * in onPause and onBack and restored on the next onCreateView.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.veltenor.adapter.ConnectAdapter;
import com.veltenor.adapter.ConnectListAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ConnectHelper;
import com.veltenor.helper.RetroAPIHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Fragment_Connect extends BaseFragment {

    private Activity activity;
    private GridView gridView;
    private ObservableListView listView;
    private View rootView;
    private ConnectAdapter nearbyAdapter;
    private ConnectListAdapter connectListAdapter;
    private StringRequest stringRequest;
    private ApplicationHelper applicationHelper;
    private ImageButton btnBack, btnNext, backtotop;
    /**
     * One-based number of the page last requested; restored from Appprefence unless filtering, and
     * moved by the buttons and by EndlessScroll.
     */
    int page = 1;
    /**
     * Page count reported by the server; the next button hides and scrolling stops loading once
     * page reaches it.
     */
    int total_page = 1;
    /**
     * Set from the "isfilter" argument; when true, paging starts at page 1, fetched rows are not
     * written to the cache, and onStart always fetches.
     */
    Boolean filter = false;
    /**
     * Filter values from setArguments, passed to ConnectAPI as they are; min and max are parsed
     * from u_age, and any key missing from the arguments leaves its field null.
     */
    String u_classification = "", u_age = "", u_rel_status = "", u_zodiac_sign = "", u_rel_pre = "", u_income_level = "", u_eth = "", u_kids = "",
            u_fav_mov = "", u_drink = "", u_smoke = "", u_exercise = "", u_ideal_spot = "", u_here_for = "", u_pets = "", min = "", max = "", u_occ = "", u_profile = ""
            ;
    String LIST_INSTANCE_STATE = "state";
    Parcelable state, state1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_connect, null);
        gridView = (GridView) rootView.findViewById(R.id.gridView);
        listView = (ObservableListView) rootView.findViewById(R.id.listview);
        btnBack = (ImageButton) rootView.findViewById(R.id.btnBack);
        btnNext = (ImageButton) rootView.findViewById(R.id.btnNext);
        backtotop = (ImageButton) rootView.findViewById(R.id.backtotop);

        activity = getActivity();
        applicationHelper = new ApplicationHelper(activity);
        // The grid adapter gets every fetched user; the list adapter below only gets users whose
        // userPhotos is non-empty.
        nearbyAdapter = new ConnectAdapter((MainActivity) activity);
        connectListAdapter = new ConnectListAdapter((MainActivity) activity);
        // Initializes the shared ImageLoader with a default configuration each time the view is
        // built.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();
        ImageLoader.getInstance().init(config);

        // Starts in grid mode; the changegridicon call below switches to the saved mode.
        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        // Cached rows from the last unfiltered fetch are shown at once, before any network call;
        // each table is read twice, once to test and once to add.
        if (new TableHelper().getConnectlist(activity).size() > 0) {
            connectListAdapter.addItems(new TableHelper().getConnectlist(activity));
        }
        listView.setAdapter(connectListAdapter);

        if (new TableHelper().getConnect(activity).size() > 0) {
            nearbyAdapter.Additems(new TableHelper().getConnect(activity));
        }
        gridView.setAdapter(nearbyAdapter);

        final Appprefence appprefence = new Appprefence(activity);
        // Restores saved positions only when the list has cached rows: the list goes to one row
        // before the saved last visible row, and the grid to its saved first visible row.
        if (listView.getCount() > 0) {
            listView.setSelection(appprefence.getconnectlastid() - 1);
            gridView.setSelection(appprefence.getconnectgridlastid());
        }
        Log.d("list", "" + appprefence.getconnectlastid());
        Log.d("grid", "" + appprefence.getconnectgridlastid());

        if (filter)
            page = 1;
        else
            page = appprefence.getlaspage();
        total_page = filter ? 1 : appprefence.getTotalPages(); // the stored count is the unfiltered list's

        // Back hides on the first page and next on the last; e.g. saved page 3 of 5 shows both,
        // while a filtered open (page 1 of 1) hides both until the response updates total_page.
        if (page == 1)
            btnBack.setVisibility(View.GONE);
        else
            btnBack.setVisibility(View.VISIBLE);

        if (page == total_page)
            btnNext.setVisibility(View.GONE);
        else
            btnNext.setVisibility(View.VISIBLE);

        // These views belong to the activity's shared toolbar, so this sets which toolbar buttons
        // show while the fragment is visible; onDestroy hides ic_filter again.
        activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.edit).setVisibility(View.GONE);

        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.VISIBLE);

        ((TextView) activity.findViewById(R.id.txtTitle)).setText("CONNECT");

        // changegridicon toggles away from the mode its tag names, so the tag is preset to the
        // opposite state: a saved grid preference sets a non-null tag and the call below then
        // switches to the grid, while a null tag makes it switch to the list.
        if (appprefence.getconnectgridlist() == true)
            activity.findViewById(R.id.ic_list).setTag("sdgfsf");
        else
            activity.findViewById(R.id.ic_list).setTag(null);

        changegridicon(activity.findViewById(R.id.ic_list));
        activity.findViewById(R.id.ic_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between list and grid and saves the new mode.
                changegridicon(v);
            }
        });

        // Clears the flag so EndlessScroll may start a load on the first scroll to the end.
        loading = false;

        // Opens the filter screen, passing "int" as "1" in its arguments.
        activity.findViewById(R.id.ic_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) activity;
                Bundle bundle = new Bundle();
                bundle.putString("int", "1");

                Fragment_Connect_Filter connect_filter = new Fragment_Connect_Filter();
                connect_filter.setArguments(bundle);

                mainActivity.setFragmentVisible(connect_filter, "filter");
            }
        });

        // Grid paging: moves one page forward, cancels image loads still running for the current
        // page, then fetches; loading stays false, so the response replaces the list adapter
        // instead of appending.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page < total_page) {
                    page++;
                    ImageLoader.getInstance().stop();
                    getNearerFriends1();
                }
            }
        });

        // Same as next but one page back; the guard keeps page at 1 or above.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page > 1) {
                    page--;
                    ImageLoader.getInstance().stop();
                    getNearerFriends1();
                }
            }
        });

        // Scrolls both views to the top; onScroll shows the button again once the list passes its
        // third row.
        backtotop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
                gridView.smoothScrollToPosition(0);
                backtotop.setVisibility(View.GONE);
            }
        });
        // Hides any soft keyboard open on this window.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        // Only the list gets the scroll listener, so only list mode loads pages by scrolling; the
        // grid pages through the buttons.
        listView.setOnScrollListener(new EndlessScroll(2));
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // With cached rows and no filter, the cached page is kept and no request is made; an empty
        // cache or a filtered open triggers a fetch of the current page.
        if (nearbyAdapter.getCount() == 0 || filter == true)
            getNearerFriends1();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the last visible list row, the grid's first visible row and the page for the next
        // onCreateView; a filtered session stores page 1 instead of its current page.
        int selection = listView.getLastVisiblePosition();
        Appprefence appprefence = new Appprefence(activity);
        appprefence.setconnectlastid(selection);

        if (!filter)
            appprefence.setlastpage(page);
        else
            appprefence.setlastpage(1);
        appprefence.setconnectlasgridtid(gridView.getFirstVisiblePosition());
        Log.d("list1", "" + (appprefence.getconnectlastid() - 1));
        Log.d("grid1", "" + appprefence.getconnectgridlastid());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Hides the filter icon that onCreateView made visible in the shared toolbar.
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
    }

    private void getNearerFriends() {
        ImageLoader.getInstance().pause();
        String url = "http://backend.example/gtalk/filter_djs.php?loginid={login-id}&relationship-status={relationship-status}&city={city}&ethnicity={ethnicity}" +
                "&body-type={body-type}&education={education}&occupation={occupation}&zodiac-sign={zodiac-sign}" +
                "&classification={classification}&kids={kids}&smoke={smoke}&here_for={here_for}&drink={drink}&exercise={exercise}" +
                "&fav-movies={fav-movies}&ideal-spot={ideal-spot}&pets={pets}&page={page}&min-age={min-age}&max-age={max-age}&profile={profile}";
        final Appprefence appprefence = new Appprefence(activity);
        url = url.replace("{login-id}", URLEncoder.encode(appprefence.getuserid()));

        url = url.replace("{min-age}", URLEncoder.encode(min));
        url = url.replace("{max-age}", URLEncoder.encode(max));
        url = url.replace("{relationship-status}", URLEncoder.encode(u_rel_status));
        url = url.replace("{body-type}", URLEncoder.encode(""));
        url = url.replace("{city}", URLEncoder.encode(""));
        url = url.replace("{ethnicity}", URLEncoder.encode(u_eth));
        url = url.replace("{education}", URLEncoder.encode(""));
        url = url.replace("{occupation}", URLEncoder.encode(u_occ));
        url = url.replace("{zodiac-sign}", URLEncoder.encode(u_zodiac_sign));
        url = url.replace("{classification}", URLEncoder.encode(u_classification));
        url = url.replace("{kids}", URLEncoder.encode(u_kids));
        url = url.replace("{income-level}", URLEncoder.encode(u_income_level));
        url = url.replace("{smoke}", URLEncoder.encode(u_smoke));
        url = url.replace("{drink}", URLEncoder.encode(u_drink));
        url = url.replace("{here_for}", URLEncoder.encode(u_here_for));
        url = url.replace("{exercise}", URLEncoder.encode(u_exercise));
        url = url.replace("{fav-movies}", URLEncoder.encode(u_fav_mov));
        url = url.replace("{ideal-spot}", URLEncoder.encode(u_ideal_spot));
        url = url.replace("{pets}", URLEncoder.encode(""));
        url = url.replace("{page}", URLEncoder.encode(String.valueOf(page)));
        url = url.replace("{profile}", URLEncoder.encode(String.valueOf(u_profile)));

        Log.d("URL", url);

        if (page == 1)
            btnBack.setVisibility(View.GONE);
        else
            btnBack.setVisibility(View.VISIBLE);

        if (page == total_page)
            btnNext.setVisibility(View.GONE);
        else
            btnNext.setVisibility(View.VISIBLE);

        stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                nearbyAdapter = new ConnectAdapter((MainActivity) activity);
                connectListAdapter = new ConnectListAdapter((MainActivity) activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("result")) {
                        new TableHelper().deleteConnect(activity);
                        new TableHelper().deleteConnectlist(activity);

                        if (jsonObject.getString("Total Pages") != null && jsonObject.getString("Total Pages").length() != 0)
                            total_page = Integer.parseInt(jsonObject.getString("Total Pages"));

                        if (total_page > 1) {
                            if (page != total_page)
                                btnNext.setVisibility(View.VISIBLE);
                            else
                                btnNext.setVisibility(View.GONE);
                        } else
                            btnNext.setVisibility(View.GONE);

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.getJSONObject(i);
                            ConnectHelper nearbyHelper = new ConnectHelper();
                            nearbyHelper.username = data.getString("user_name");
                            nearbyHelper.userPhotos = data.getString("user_photos");
                            nearbyHelper.id = data.getString("user_id");
                            nearbyHelper.imei = data.getString("imei");
                            nearbyHelper.totallike = data.getString("totlike");
                            nearbyHelper.islike = data.getString("islike");

                            new TableHelper().insertConnect(activity, nearbyHelper);
                            nearbyAdapter.addItem(nearbyHelper);

                            if (nearbyHelper.userPhotos.toString().length() != 0) {
                                new TableHelper().insertConnectList(activity, nearbyHelper);
                                connectListAdapter.addItem(nearbyHelper);
                            }
                        }
                    } else {
                        applicationHelper.showMessageDialog(jsonObject.getString("message"));
                        btnNext.setVisibility(View.GONE);
                        btnBack.setVisibility(View.GONE);
                    }
                    listView.setAdapter(connectListAdapter);
                    gridView.setAdapter(nearbyAdapter);

                    if (page == appprefence.getlaspage()){
                        listView.setSelection(appprefence.getconnectlastid() - 1);
                        gridView.setSelection(appprefence.getconnectgridlastid());
                    }
                    ImageLoader.getInstance().resume();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loading = false;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError)
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                else
                    applicationHelper.showMessageDialog(error.toString());
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "nearby");
    }

    /**
     * Fetches the current page through Retrofit and fills both adapters; called from onStart, the
     * nav buttons and EndlessScroll, which set page (and, for scrolling, loading) before the call.
     */
    private void getNearerFriends1() {
        ImageLoader.getInstance().pause();

        // Buttons are set from the total_page known before the request and corrected in onResponse
        // once the server's count arrives.
        if (page == 1)
            btnBack.setVisibility(View.GONE);
        else
            btnBack.setVisibility(View.VISIBLE);

        if (page == total_page)
            btnNext.setVisibility(View.GONE);
        else
            btnNext.setVisibility(View.VISIBLE);

        final Appprefence appprefence = new Appprefence(activity);
        // A new Retrofit client and service are built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://backend.example/gtalk/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RetroAPIHelper service = retrofit.create(RetroAPIHelper.class);
        // Arguments are positional to ConnectAPI; empty strings fill the slots this screen has no
        // filter value for, and the page is sent as a string.
        Call<RetroAPIHelper.ConnectParser> data = service.ConnectAPI(appprefence.getuserid(), u_rel_status, u_eth, "", u_occ, "",
                u_zodiac_sign, u_classification, u_kids, u_smoke, u_here_for, u_drink, u_exercise, u_fav_mov, u_ideal_spot, "", min, max, u_profile, page + "", "");
        data.enqueue(new Callback<RetroAPIHelper.ConnectParser>() {
            @Override
            public void onResponse(Call<RetroAPIHelper.ConnectParser> call, retrofit2.Response<RetroAPIHelper.ConnectParser> response) {
                // The grid adapter is always rebuilt, so the grid shows only the page just
                // received.
                nearbyAdapter = new ConnectAdapter((MainActivity) activity);
                if (!loading) // a page the list scrolled to is added below the ones it shows
                    connectListAdapter = new ConnectListAdapter((MainActivity) activity);
                // body() is null for a non-2xx response; isSuccessful is tested first, so result
                // is only read when the call succeeded.
                RetroAPIHelper.ConnectParser connectParser = response.body();
                if (response.isSuccessful() && connectParser.result.equals("true")) {
                    // Both cache tables are cleared on every successful response, filtered or not.
                    // A filtered load therefore leaves the cache empty, so a later open with an
                    // empty grid fetches again, and after a scroll-triggered append the cache
                    // holds only the newest page.
                    new TableHelper().deleteConnect(activity);
                    new TableHelper().deleteConnectlist(activity);
                    // A count of 0 keeps the previous total_page; any other value replaces it and
                    // is persisted.
                    if (connectParser.Total_Pages != 0) {
                        total_page = connectParser.Total_Pages;
                        appprefence.settotalpages(total_page);
                    }

                    // Example: page 2 of 4 shows next; page 4 of 4, or a single page, hides it.
                    if (total_page > 1) {
                        if (page != total_page)
                            btnNext.setVisibility(View.VISIBLE);
                        else
                            btnNext.setVisibility(View.GONE);
                    } else
                        btnNext.setVisibility(View.GONE);

                    ArrayList<ConnectHelper> jsonArray = connectParser.data;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        ConnectHelper nearbyHelper = jsonArray.get(i);
                        // Filtered results are not cached
                        if (!filter)
                            new TableHelper().insertConnect(activity, nearbyHelper);
                        nearbyAdapter.addItem(nearbyHelper);

                        // Only users with a non-empty userPhotos reach the list and its cache
                        // table; the grid takes everyone.
                        if (nearbyHelper.userPhotos.toString().length() != 0) {
                            if (!filter)
                                new TableHelper().insertConnectList(activity, nearbyHelper);
                            connectListAdapter.addItem(nearbyHelper);
                        }
                    }
                } else {
                    // A failed call or a false result hides both buttons, and a message shows only
                    // when a body was parsed; when loading is false the list already received a
                    // fresh empty adapter, so it is cleared.
                    if (connectParser != null)
                        applicationHelper.showMessageDialog(connectParser.msg);
                    btnNext.setVisibility(View.GONE);
                    btnBack.setVisibility(View.GONE);
                }
                // A scroll-triggered load keeps the existing list adapter and only notifies it, so
                // the new page appears below the rows already shown; otherwise the fresh adapter
                // replaces them.
                if (!loading)
                    listView.setAdapter(connectListAdapter);
                else
                    connectListAdapter.notifyDataSetChanged();
                gridView.setAdapter(nearbyAdapter);
                // Releasing the flag lets EndlessScroll request the next page.
                loading = false;
                ImageLoader.getInstance().resume();
            }

            @Override
            public void onFailure(Call<RetroAPIHelper.ConnectParser> call, Throwable t) {
                if (loading) // the page the list scrolled to did not come
                    page--;
                // With the counter stepped back and the flag released, the next scroll to the end
                // asks for the same page again.
                loading = false;
                ImageLoader.getInstance().resume();
                applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
            }
        });
    }

    @Override
    public void setArguments(Bundle args) {
        // args is dereferenced, so it must not be null; getString gives null for a missing key,
        // and getBoolean gives false when "isfilter" is absent.
        super.setArguments(args);
        u_classification = args.getString("u_classification");
        u_age = args.getString("u_age");
        u_rel_status = args.getString("u_rel_status");
        u_zodiac_sign = args.getString("u_zodiac_sign");
        u_occ = args.getString("u_occ");
        u_rel_pre = args.getString("u_rel_pre");
        u_eth = args.getString("u_eth");
        u_kids = args.getString("u_kids");
        u_fav_mov = args.getString("u_fav_mov");
        u_drink = args.getString("u_drink");
        u_smoke = args.getString("u_smoke");
        u_exercise = args.getString("u_exercise");
        u_ideal_spot = args.getString("u_ideal_spot");
        u_here_for = args.getString("u_here_for");
        u_pets = args.getString("u_pets");
        // Read from the key "u_profile_pic" but kept in u_profile, which is sent as the profile
        // parameter.
        u_profile = args.getString("u_profile_pic");
        filter = args.getBoolean("isfilter");

        // Example: "25-30" splits on the dash into min "25" and max "30"; a blank or null value
        // leaves min and max at their previous values.
        if (u_age != null && u_age.trim().toString().length() != 0) {
            if (u_age.contains("-")) {
                String ages[] = u_age.split("-");
                min = ages[0];
                max = ages[1];
            } else {
                // Space-separated form: "30 35" gives min "30" and max "35", while "40 plus" gives
                // min "40" and then max "500".
                String ages[] = u_age.split("\\s+");
                min = ages[0];
                max=ages[1];
                // The top age bracket has no upper limit
                if(min.equals("40"))
                    max = "500";
            }
        }
    }

    @Override
    public void onBack() {
        // Saves list, grid and page positions like onPause, but stores the current page even while
        // filtering, then shows Fragment_features.
        MainActivity mainActivity = (MainActivity) activity;
        int selection = listView.getLastVisiblePosition();
        Appprefence appprefence = new Appprefence(activity);
        appprefence.setconnectlastid(selection);
        appprefence.setlastpage(page);
        appprefence.setconnectlasgridtid(gridView.getFirstVisiblePosition());
        mainActivity.setFragmentVisible(new Fragment_features(), "features");
    }

    /**
     * Toggles modes by the tag on v: a null tag switches to the list, hides the paging bar and
     * stores false; a non-null tag switches to the grid, shows the bar, hides backtotop and stores
     * true. Each branch flips the tag, so the next call goes the other way.
     */
    private void changegridicon(View v) {
        Appprefence appprefence = new Appprefence(activity);
        if (v.getTag() == null) {
            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
            v.setTag("safdsaf");
            listView.setVisibility(View.VISIBLE);
            appprefence.setconnectgridlist(false);
            rootView.findViewById(R.id.layButtonBar).setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
        } else {
            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
            v.setTag(null);
            listView.setVisibility(View.GONE);
            appprefence.setconnectgridlist(true);
            rootView.findViewById(R.id.layButtonBar).setVisibility(View.VISIBLE);
            backtotop.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared flag: true from a scroll-triggered request until its response or failure; it blocks
     * further scroll loads and tells onResponse to append to the list rather than replace it.
     */
    private boolean loading = false;

    /**
     * Loads the next page when the list reaches its end and shows backtotop once the list scrolls
     * away from the top.
     */
    class EndlessScroll implements AbsListView.OnScrollListener {
        private int visibleThreshold = 5;
        private int previousTotal = 0;

        public EndlessScroll(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires when the last row is visible: e.g. first 18, 2 visible and 20 total gives 18 +
            // 2 == 20, so page is raised and fetched if it is below total_page.
            if (!loading && (firstVisibleItem + visibleItemCount) == totalItemCount && page < total_page) {
                loading = true;
                page++;
                getNearerFriends1();
            }
            // Shows backtotop once the first visible row is past index 2.
            if (firstVisibleItem > 2)
                backtotop.setVisibility(View.VISIBLE);
            else
                backtotop.setVisibility(View.GONE);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Image loading pauses during a fling and resumes when scrolling stops; touch
            // scrolling leaves it unchanged.
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    ImageLoader.getInstance().resume();
                    break;
                case SCROLL_STATE_FLING:
                    ImageLoader.getInstance().pause();
                    break;
            }
        }
    }
}
