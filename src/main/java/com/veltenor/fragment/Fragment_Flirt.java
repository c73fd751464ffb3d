/*
 * Shows the signed-in user's flirt videos in either a grid or a list, loaded from the server and
 * reopened at the last scroll positions. onCreateView sets up the shared toolbar and both views,
 * then init() queues a GET request for the user's id. A non-empty "data" array goes to parseVideo,
 * which builds the items off the UI thread and then gives each view its own adapter over the same
 * item list. The grid-or-list choice is kept both in Appprefence and in the toolbar toggle's tag,
 * and changegridicon flips the two together. onPause saves both scroll positions for the next
 * load, and image loading stays paused from the request until the items are shown or an error is
 * reported.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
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
import com.veltenor.adapter.FlirtVideoAdapter;
import com.veltenor.adapter.FlirtVideoListAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.FlirtVideoItem;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Flirt extends BaseFragment {

    private View rootView;
    private Activity activity;
    private ApplicationHelper applicationHelper;
    private Dialog progressDialog;
    private GridView gridView;
    /**
     * Holds the same items as gridView, shown as a list; only one of the two is visible at a time,
     * as chosen by changegridicon.
     */
    private ObservableListView listView;
    /**
     * Appears once either view is scrolled past its third item; tapping it jumps both views back
     * to the top.
     */
    private ImageView backtotop;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.flirt_list_layout, null);
        gridView = (GridView) rootView.findViewById(R.id.flirtGrid);
        listView = (ObservableListView) rootView.findViewById(R.id.listview);
        backtotop = (ImageButton)rootView.findViewById(R.id.backtotop);

        //initialize activity
        activity = getActivity();

        //create new object
        applicationHelper = new ApplicationHelper(activity);

        // Initializes the global image loader with a default configuration for this activity
        // before the adapters start loading thumbnails.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity)
                .build();
        ImageLoader.getInstance().init(config);

        //initialize the components
        init();
        // Shows the toolbar, the list/grid toggle and the back button, and hides the other toolbar
        // controls on this screen.
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.edit).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
        activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);

        Appprefence appprefence = new Appprefence(activity);
        // Primes the toggle's tag to the opposite of the saved mode so that the changegridicon
        // call below flips it back. A saved grid mode (true) gets a non-null tag, and
        // changegridicon then shows the grid, clears the tag and stores true again. A saved list
        // mode gets a null tag and ends with the list shown.
        if(appprefence.getflirtgridlist()){
            activity.findViewById(R.id.ic_list).setTag("sdgfsf");
        }
        else {
            activity.findViewById(R.id.ic_list).setTag(null);
        }


        activity.findViewById(R.id.ic_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changegridicon(v);

            }
        });

        // Default visibility only; the saved mode is applied at the end of this method.
        gridView.setVisibility(View.VISIBLE);

        listView.setVisibility(View.GONE);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // firstVisibleItem is zero-based, so the button appears once the fourth item
                // (index 3) is the first one visible and hides again at index 2 or below.
                if (firstVisibleItem > 2) {
                    backtotop.setVisibility(View.VISIBLE);
                } else {
                    backtotop.setVisibility(View.GONE);
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Same rule as the list listener, so the button follows whichever view is visible.
                if (firstVisibleItem > 2) {
                    backtotop.setVisibility(View.VISIBLE);
                } else {
                    backtotop.setVisibility(View.GONE);
                }

            }
        });

        backtotop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Both views are reset because the button does not track which of them is
                // currently visible.
                listView.setSelection(0);
                gridView.setSelection(0);
                backtotop.setVisibility(View.GONE);
            }
        });

        // Applies the saved grid or list mode that was primed in the tag above.
        changegridicon(activity.findViewById(R.id.ic_list));

        //set title
        ((TextView) activity.findViewById(R.id.txtTitle)).setText("FLIRT");

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The list saves its last visible position but the grid saves its first. parseVideo
        // restores the list at that position minus one and the grid at the stored position
        // unchanged.
        Appprefence appprefence = new Appprefence(activity);
        appprefence.setflirtlastid(listView.getLastVisiblePosition());
        appprefence.setflirtgridlastid(gridView.getFirstVisiblePosition());
    }

    //initialize components
    private void init() {

        // Stays empty; it only backs the placeholder grid adapter set at the end of this method
        // until parseVideo replaces both adapters.
        ArrayList<FlirtVideoItem> list = new ArrayList<>();

        Appprefence appprefence = new Appprefence(activity);


        String url = "http://app-server.example/gtalk/flirtdetail.php?loginid={loginid}";

        // Image loading stays paused while the request runs; every completion path below resumes
        // it, either directly or in parseVideo's onPostExecute.
        ImageLoader.getInstance().pause();
        // Substitutes the stored user id into the query string as it is.
        url = url.replace("{loginid}", appprefence.getuserid());


        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");

                            Log.i("Fragment_Flirt", "jsonArray.length() :" + jsonArray.length());

                            // An empty array ends the screen: once the user dismisses the message,
                            // the host activity's onBack runs.
                            if (jsonArray.length() > 0)
                                updateVideoGrid(jsonArray);
                            else {
                                ImageLoader.getInstance().resume();
                                Dialog dialog = applicationHelper.showMessageDialog("Currently there is no any flirt video found");
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {

                                        MainActivity mainActivity = (MainActivity) activity;
                                        mainActivity.onBack();

                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any failure while reading the body, including a missing "data"
                            // array, shows a generic message and leaves the empty placeholder grid
                            // in place.
                            ImageLoader.getInstance().resume();
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ImageLoader.getInstance().resume();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Timeouts and lost connections get the generic message; any other Volley
                        // error is shown using its own toString text.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            //show error message
                            applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                        } else {

                            applicationHelper.showMessageDialog(error.toString());
                        }
                    }
                });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(stringRequest, "login_api");

        // Sets an empty adapter right away so the grid has one before the response arrives;
        // parseVideo later replaces it.
        FlirtVideoAdapter adapter = new FlirtVideoAdapter(activity, list);
        gridView.setAdapter(adapter);
    }

    /**
     * A null tag means the grid is showing, so this switches to the list, shows the grid icon as
     * the way back, stores false and gives the tag a non-null value. Any non-null tag means the
     * list is showing, and the reverse happens, storing true. The tag and the stored flag change
     * together so that the next tap and the next visit agree.
     */
    private void changegridicon(View v) {

        Appprefence appprefence = new Appprefence(activity);
        if (v.getTag() == null) {
            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_grid));
            v.setTag("safdsaf");
            listView.setVisibility(View.VISIBLE);

            appprefence.setflirtgridlist(false);

            gridView.setVisibility(View.GONE);


        } else {
            ((ImageView) v).setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
            v.setTag(null);
            listView.setVisibility(View.GONE);

            appprefence.setflirtgridlist(true);

            gridView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Back from this screen goes to the features screen.
     */
    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setFragmentVisible(new Fragment_features(), "feature");
    }

    private void updateVideoGrid(JSONArray jsonArray) {
        parseVideo(jsonArray);
    }

    private void parseVideo(final JSONArray jsonArray) {

        // Parsing runs on a background thread; the adapters are created and attached in
        // onPostExecute on the UI thread.
        new AsyncTask<Void, Void, Void>() {

            ArrayList<FlirtVideoItem> videoList = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... p) {

                // Rebuilt from scratch on each run; the same list is then shared by both adapters.
                videoList = new ArrayList<>();


                for (int i = 0; i < jsonArray.length(); i++) {

                    FlirtVideoItem videoItem = new FlirtVideoItem();

                    // Each entry needs all ten string fields. getString throws on a missing key,
                    // so only that entry is skipped and logged while the loop goes on. For
                    // example, three entries where the second lacks "thumb" give two items.
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String video = jsonObject.getString("videolink");
                        String user_id = jsonObject.getString("userid");
                        String thumb = jsonObject.getString("thumb");
                        String username = jsonObject.getString("username");
                        String userphoto = jsonObject.getString("userphoto");
                        String imei = jsonObject.getString("imei");
                        String id = jsonObject.getString("id");
                        String likecount = jsonObject.getString("totlike");
                        String commentcount = jsonObject.getString("totcomment");
                        String islike = jsonObject.getString("islike");

                        videoItem.setUserId(user_id);
                        videoItem.setId(id);
                        videoItem.setVideoUrl(video);
                        videoItem.setImageUrl(thumb);
                        videoItem.setImei(imei);
                        videoItem.setIslike(islike);
                        videoItem.setName(username);
                        videoItem.setLikecount(likecount);
                        videoItem.setCommentcount(commentcount);
                        videoItem.setUserphoto(userphoto);
                        videoList.add(videoItem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                FlirtVideoAdapter adapter = new FlirtVideoAdapter(activity, videoList);

                FlirtVideoListAdapter listadapter = new FlirtVideoListAdapter(((MainActivity) activity), videoList);
                gridView.setAdapter(adapter);
                listView.setAdapter(listadapter);

                Appprefence appprefence = new Appprefence(activity);
                // Restores the positions saved in onPause; a list whose last visible position was
                // 10 reopens at 9.
                gridView.setSelection(appprefence.getflirtgridlastid());
                listView.setSelection(appprefence.getflirtlastid() - 1);

                // Matches the pause at the start of init().
                ImageLoader.getInstance().resume();

                // Only grid taps are handled here. The tapped item's video URL and user id are
                // passed to a new VideoPlayerFragment, which replaces this screen.
                gridView.setOnItemClickListener(new GridView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // current item
                        String video = ((FlirtVideoItem) parent.getItemAtPosition(position)).getVideoUrl();

                        // adapter
                        Adapter adapter = parent.getAdapter();

                        // item at position
                        Object item = adapter.getItem(position);

                        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                        videoPlayerFragment.setTargetUri(Uri.parse(video), ((FlirtVideoItem) parent.getItemAtPosition(position)).getUserId());
                        ((MainActivity) activity).setFragmentVisible(videoPlayerFragment, "video");

                    }

                });

                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }.execute();
    }

}
