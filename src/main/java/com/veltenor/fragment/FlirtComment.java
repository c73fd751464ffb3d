/*
 * Shows the comments on one video in a dialog and lets the signed-in user post a new one. The host
 * must pass a Bundle through setArguments before the view is built, because onCreateView and init
 * read the fields it fills and both requests need the video id. On creation the shared image
 * loader is set up, the header views are filled, and getCommentuserlist fetches the current list;
 * tapping send runs AddCommentList. Both requests parse the same JSON shape, build a fresh
 * CommentUserListAdapter from its data array and swap it into the list. After each parsed response
 * the list shows exactly the entries of that array, or nothing when result is false.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.veltenor.adapter.CommentUserListAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.helper.LikuserlistHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlirtComment extends DialogFragment {

    /**
     * Filled only by setArguments; id is the video id put into both request URLs, while name,
     * user_pic and thumb_url fill the header in init.
     */
    String name, user_id, id, videourl, imei, user_pic, thumb_url;


    private Activity activity;
    private View rootView;
    /**
     * Null until the first response arrives; each response handler creates a new one and installs
     * it in userlist.
     */
    private CommentUserListAdapter commentUserListAdapter;
    private TextView username;
    private ImageView  userpic, sendmessage, thumb;
    private EditText edtcomment;
    private ListView userlist;
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the host's toolbar is then cut down to the back button, and
        // nothing in this class restores those icons.
        rootView = inflater.inflate(R.layout.flirtcomment, null);
        activity = getActivity();
        activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.GONE);
        activity.findViewById(R.id.edit).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);

        // Each image shows the black logo while loading, for an empty URL and on failure; results
        // are cached in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.black_logo)
                .showImageForEmptyUri(R.drawable.black_logo)
                .showImageOnFail(R.drawable.black_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        if (activity != null) {
            // ImageLoader is a process-wide singleton and must be initialised before init asks it
            // to display the user picture and the thumbnail.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();
            ImageLoader.getInstance().init(config);
        }

        // Runs after the options and loader setup above because it displays images at once.
        init();

        return rootView;
    }

    public void init() {

        username = (TextView) rootView.findViewById(R.id.userName);
        userpic = (ImageView) rootView.findViewById(R.id.userImage);
        sendmessage = (ImageView) rootView.findViewById(R.id.sendmessage);
        edtcomment = (EditText) rootView.findViewById(R.id.edtcomment);
        thumb = (ImageView) rootView.findViewById(R.id.video_thumbnail);

        userlist = (ListView) rootView.findViewById(R.id.listcomments);

        // The scroll in this handler runs right away against the current list; the response
        // handler scrolls again once the new list is installed.
        sendmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCommentList();
                userlist.setSelection(userlist.getCount() - 1);
            }
        });

        // Any exception while filling the header is logged through ExceptionHandler instead of
        // ending init, so the comment list is still requested.
        try {
            username.setText(name);
            ImageLoader.getInstance().displayImage(user_pic, userpic, options);
            ImageLoader.getInstance().displayImage(thumb_url, thumb, options);
        } catch (Exception throwable) {
            ExceptionHandler.appendLog(throwable);
        }

        // The answer arrives asynchronously and replaces whatever the list shows.
        getCommentuserlist();
    }

    /**
     * Sends the comment as a GET query string, with each placeholder replaced by its URL-encoded
     * value, so a comment of hi & bye goes out as hi+%26+bye and cannot split the query. The text
     * is sent even when it is empty.
     */
    private void AddCommentList() {
        Appprefence appprefence = new Appprefence(activity);
        String url = "http://api.example/gtalk/add_video_comment.php?videoid={videoid}&userid={userid}&comment={comment}";

        url = url.replace("{videoid}", URLEncoder.encode(id));
        url = url.replace("{userid}", URLEncoder.encode(appprefence.getuserid()));
        url = url.replace("{comment}", URLEncoder.encode(edtcomment.getText().toString()));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        commentUserListAdapter = new CommentUserListAdapter((MainActivity) activity);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // On success the input is cleared and the keyboard closed, then the
                            // data array rebuilds the adapter from scratch.
                            if (jsonObject.getBoolean("result")) {
                                edtcomment.setText("");
                                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    LikuserlistHelper likuserlistHelper = new LikuserlistHelper();
                                    likuserlistHelper.name = jsonObject1.getString("name");
                                    likuserlistHelper.userid = jsonObject1.getString("userid");
                                    likuserlistHelper.imei = jsonObject1.getString("imei");
                                    // The comment text is kept in the time field;
                                    // getCommentuserlist fills it the same way.
                                    likuserlistHelper.time = jsonObject1.getString("comment");
                                    likuserlistHelper.imageurl = jsonObject1.getString("image");
                                    commentUserListAdapter.addItem(likuserlistHelper);
                                    commentUserListAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // When result is false the new adapter stays empty, so installing
                                // it below clears the visible list while the server message is
                                // shown.
                                new ApplicationHelper(activity).showMessageDialog(jsonObject.getString("message"));
                            }
                            // Reached only when parsing succeeds; a JSONException part way through
                            // leaves the previous adapter on screen and is only printed.
                            userlist.setAdapter(commentUserListAdapter);
                            userlist.setSelection(commentUserListAdapter.getCount() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and lost connectivity get a generic message; any other Volley error is
                // shown as its toString text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    new ApplicationHelper(activity).showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    new ApplicationHelper(activity).showMessageDialog(error.toString());
                }
            }
        });

        // Uses the same tag, nearby, as getCommentuserlist, so the two requests cannot be told
        // apart by tag.
        MyApplication.getInstance().addToRequestQueue(stringRequest, "nearby");
    }


    /**
     * Fetches the comments for the video id; parsing mirrors AddCommentList except that the input
     * field and keyboard are left alone. Called once, from init.
     */
    private void getCommentuserlist() {
        String url = "http://api.example/gtalk/video_comment_list.php?videoid={videoid}";

        url = url.replace("{videoid}", URLEncoder.encode(id));

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        commentUserListAdapter = new CommentUserListAdapter((MainActivity) activity);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("result")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    LikuserlistHelper likuserlistHelper = new LikuserlistHelper();
                                    likuserlistHelper.name = jsonObject1.getString("name");
                                    likuserlistHelper.userid = jsonObject1.getString("userid");
                                    likuserlistHelper.imei = jsonObject1.getString("imei");
                                    likuserlistHelper.time = jsonObject1.getString("comment");
                                    likuserlistHelper.imageurl = jsonObject1.getString("image");
                                    commentUserListAdapter.addItem(likuserlistHelper);
                                    commentUserListAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A false result shows the server message and installs an empty
                                // adapter.
                                new ApplicationHelper(activity).showMessageDialog(jsonObject.getString("message"));
                            }
                            userlist.setAdapter(commentUserListAdapter);
                            userlist.setSelection(commentUserListAdapter.getCount() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    new ApplicationHelper(activity).showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    new ApplicationHelper(activity).showMessageDialog(error.toString());
                }
            }
        });

        MyApplication.getInstance().addToRequestQueue(stringRequest, "nearby");
    }


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        name = args.getString("user_name");
        user_id = args.getString("user_id");
        id = args.getString("id"); // video id
        videourl = args.getString("video_uri");
        user_pic = args.getString("user_pic_url");
        imei = args.getString("imei");
        thumb_url = args.getString("thumb");
    }

}
