/*
 * Shows a list of video posts, each with a thumbnail, the poster's name and photo, and like and
 * comment counts. It handles the clicks on each row: liking a post, listing who liked it, reading
 * and adding comments in a full-screen dialog, opening the poster's profile, and playing the
 * video. Each network action is a Volley GET whose query placeholders are filled with URL-encoded
 * values. Its JSON answer is parsed on the response callback, which updates both the row's item
 * and the visible views. The static dialog and the list-view fields are shared: they are set when
 * a dialog opens and read later when that dialog's request answers.
 */
package com.veltenor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.veltenor.fragment.Fragment_Profile;
import com.veltenor.fragment.Fragment_nearby;
import com.veltenor.fragment.VideoPlayerFragment;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.helper.FlirtVideoItem;
import com.veltenor.helper.LikuserlistHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs a ListView with FlirtVideoItem rows. The same list object is stored on several row views
 * as a tag, and the click handlers read it back from there.
 */
public class FlirtVideoListAdapter  extends BaseAdapter {
    private MainActivity context;
    private ArrayList<FlirtVideoItem> arrayList;
    /**
     * Static, so one reference is shared by every instance of this adapter. It always points at
     * the dialog opened most recently, whether the like list or the comments.
     */
    public static Dialog dialog;
    /**
     * Assigned when the like-list dialog opens; getLikeuserlist's response sets its adapter, so
     * that response must not arrive before a click has created it.
     */
    private ListView userlist;
    /**
     * Assigned when the comment dialog opens; both comment requests attach their results to it,
     * and sendmessage and edtcomment come from the same dialog.
     */
    private ListView usercommectlist;
    private LikeUserListAdapter likeUserListAdapter;
    private DisplayImageOptions options;
    private CommentUserListAdapter commentUserListAdapter;
    private ImageView sendmessage;
    private EditText edtcomment;
    /**
     * Written by AddCommentList with the server's total comment count.
     */
    private String commenttotal="";

    /**
     * Leaves the list and the image options null, so getCount reports 0 and no rows are drawn.
     */
    public FlirtVideoListAdapter(MainActivity c) {
        context = c;
    }

    /**
     * The display options make the placeholder logo appear while an image loads, when the URL is
     * empty and when loading fails. Loaded images are cached both in memory and on disk.
     */
    public FlirtVideoListAdapter(MainActivity c, ArrayList<FlirtVideoItem> arrayList) {
        context = c;
        this.arrayList = arrayList;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.black_logo)
                .showImageForEmptyUri(R.drawable.black_logo)
                .showImageOnFail(R.drawable.black_logo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // The shared ImageLoader is set up here, before getView calls displayImage on it.
        if(context != null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);
        }

    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return (arrayList != null) ? arrayList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * Closes whichever like or comment dialog was opened last, and does nothing if none is
     * showing.
     */
    public void dismiss(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled row views are reused as they are, so every view below is refilled and every
        // listener is re-bound for the current position on each call.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.flirt_video_item, null);
        }

        FrameLayout frameLayout=(FrameLayout)convertView.findViewById(R.id.framelayout);
        ImageView video_thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
        TextView username=(TextView)convertView.findViewById(R.id.userName);
        final ImageView userphoto = (ImageView) convertView.findViewById(R.id.userImage);
        ImageView option_menu=(ImageView)convertView.findViewById(R.id.ic_option);
        ImageView comment=(ImageView)convertView.findViewById(R.id.connect_comment);
        final TextView likecount=(TextView)convertView.findViewById(R.id.likecount);
        TextView commentcount=(TextView)convertView.findViewById(R.id.commentcount);
        final RelativeLayout laylikecount=(RelativeLayout)convertView.findViewById(R.id.laylikecount);
        final ImageView like=(ImageView)convertView.findViewById(R.id.like);
        RelativeLayout layrelative=(RelativeLayout)convertView.findViewById(R.id.layrelative);

        String imageurl = arrayList.get(position).getImageUrl();
        arrayList.get(position).getUserphoto();
        likecount.setText(arrayList.get(position).getLikecount());
        commentcount.setText(arrayList.get(position).getCommentcount());
        // The flag is a string: exactly "0" shows the unliked icon, and any other value shows the
        // liked one.
        if (arrayList.get(position).getIslike().equals("0")){
            like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
        }else {
            like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_liked));
        }
        // The whole list, not the single item, is the tag; each handler casts the tag back and
        // indexes it with the captured position.
        like.setTag(arrayList);
        laylikecount.setTag(arrayList);
        frameLayout.setTag(arrayList);
        Log.d("flirt_image_url",imageurl);
        // The thumbnail's tag holds its URL, which the displayImage call just below reads back.
        video_thumbnail.setTag(imageurl);
        layrelative.setTag(arrayList);
        comment.setTag(arrayList);
        userphoto.setTag(arrayList);
        try {
            // Both images load asynchronously through the shared loader using the placeholder
            // options. Any exception thrown here is logged, so the row is still drawn.
            ImageLoader.getInstance().displayImage(video_thumbnail.getTag().toString(), video_thumbnail, options);
            arrayList = (ArrayList<FlirtVideoItem>) userphoto.getTag();
            ImageLoader.getInstance().displayImage(arrayList.get(position).getUserphoto(), userphoto, options);
        }catch (Exception e) {
            ExceptionHandler.appendLog(e);
        }

         // Tapping the like count builds a full-screen dialog. It fetches and shows the likers
         // only when the count is a positive number.
         laylikecount.setOnClickListener(new View.OnClickListener
                 () {
             @Override
             public void onClick(View v) {

                 arrayList = (ArrayList<FlirtVideoItem>) v.getTag();
                 dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                 dialog.setContentView(R.layout.likeuserlist);
                 userlist=(ListView)dialog.findViewById(R.id.likeuserlist);
                 // Example: a count of "3" passes both checks, so the request goes out and the
                 // dialog appears; "0", an empty string or null leaves the dialog built but never
                 // shown.
                 if (arrayList.get(position).likecount != null && arrayList.get(position).likecount.toString().trim().length() > 0) {
                     if(Integer.parseInt(arrayList.get(position).likecount.toString().trim())>0) {
                         // The request runs asynchronously; the dialog opens at once, and the list
                         // fills when the response arrives.
                         getLikeuserlist(arrayList.get(position).id);
                         dialog.show();
                     }
                     }

             }
         });

        // Liking sends the request; the count text and the heart icon change only after the server
        // answers, in addlike.
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrayList = (ArrayList<FlirtVideoItem>) v.getTag();
                addlike(arrayList.get(position).getId(),position,likecount,like);
            }
        });
        // The option icon does not open a menu; it switches the activity to a new nearby fragment.
        option_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.setFragmentVisible(new Fragment_nearby(), "nearby");
            }
        });

        username.setText(arrayList.get(position).getName());
        // Tapping the name area opens the poster's profile. At the same time, a background thread
        // adds the poster as a friend on the application's XMPP connection.
        layrelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrayList = (ArrayList<FlirtVideoItem>) v.getTag();
                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle userIdBundle = new Bundle();
                userIdBundle.putString("user_id", arrayList.get(position).getUserId());
                fragment_profile.setArguments(userIdBundle);

                ImageView userImage = (ImageView) v.findViewById(R.id.userImage);
                // Passes the photo already on screen to the profile fragment. The cast assumes the
                // loaded drawable is a BitmapDrawable.
                if (userImage.getTag() != null) {
                    Bitmap bm = ((BitmapDrawable) userImage.getDrawable()).getBitmap();
                    fragment_profile.setBitmap(bm);
                }
                // createEntry waits for the server's answer: off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.addfriend(((MyApplication) context.getApplication()).getXMPPConnection(), arrayList.get(position).getImei(), arrayList.get(position).getName());
                    }
                }).start();
                context.setFragmentVisible(fragment_profile,"profile");
            }
        });
        // Tapping the comment icon builds the comment dialog and wires its send button before any
        // request is made.
        comment.setOnClickListener(
                new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 arrayList = (ArrayList<FlirtVideoItem>) v.getTag();
                 dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                 dialog.setContentView(R.layout.flirtcomment);

                 usercommectlist=(ListView)dialog.findViewById(R.id.listcomments);
                 sendmessage = (ImageView)dialog.findViewById(R.id.sendmessage);
                 edtcomment = (EditText)dialog.findViewById(R.id.edtcomment);
                 // The send button gets the list as its tag too, so its handler can index the same
                 // item as the row.
                 sendmessage.setTag(arrayList);
                 sendmessage.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {

                         arrayList = (ArrayList<FlirtVideoItem>) v.getTag();

                         // An empty box shows a prompt instead of sending; only whitespace still
                         // counts as text and is sent.
                         if(edtcomment.getText().toString().length()>0) {

                             AddCommentList(arrayList.get(position).getId(), position);
                         }else{
                             ApplicationHelper applicationHelper=new ApplicationHelper(context);
                             applicationHelper.showMessageDialog("Please Enter Comment");
                         }

                     }
                 });

                 // With a count of "0" no comments are fetched, but the dialog still opens so a
                 // first comment can be written. With an empty or null count the dialog is not
                 // shown at all.
                 if (arrayList.get(position).getCommentcount() != null && arrayList.get(position).getCommentcount().toString().trim().length() > 0){
                     if(Integer.parseInt(arrayList.get(position).getCommentcount().toString().trim())>0) {
                         getCommentuserlist(arrayList.get(position).getId(),position);

                     }
                     dialog.show();

                 }

             }
         });

        // Tapping the thumbnail opens the player fragment with the item's video URI and poster id.
        frameLayout.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ArrayList<FlirtVideoItem> videoItems = (ArrayList<FlirtVideoItem>) v.getTag();
                        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
                        videoPlayerFragment.setTargetUri(Uri.parse(videoItems.get(position).getVideoUrl()),videoItems.get(position).getUserId());
                        context.setFragmentVisible(videoPlayerFragment, "video");
                    }
                });

        return convertView;
    }

    /**
     * Loads every comment on a video into a fresh CommentUserListAdapter. It refreshes the item's
     * comment count, then scrolls the comment list to the newest entry.
     */
    private void getCommentuserlist(String id,final int pos) {
        String url="http://chat-service.example/gtalk/video_comment_list.php?videoid={videoid}";
        // URLEncoder escapes the id so it can sit in the query; for example, "a b" becomes "a+b".
        url = url.replace("{videoid}", URLEncoder.encode(id));

        StringRequest stringRequest=new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A new adapter is built on each response, so the list shows only this
                        // response's comments and nothing builds up from earlier loads.
                        commentUserListAdapter=new CommentUserListAdapter(context);
                        try {
                            JSONObject responseObject=new JSONObject(response);
                            // A false "result" shows the server's "message" instead. The code
                            // after the if/else still attaches the empty adapter, which clears any
                            // earlier comments.
                            if (responseObject.getBoolean("result")) {
                                JSONArray dataArray = responseObject.getJSONArray("data");



                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.getJSONObject(i);
                                    LikuserlistHelper helper=new LikuserlistHelper();
                                    helper.name =object.getString("name");
                                    helper.userid =object.getString("userid");
                                    helper.imei =object.getString("imei");
                                    helper.msg =object.getString("comment");
                                    helper.time =object.getString("time");
                                    helper.imageurl =object.getString("image");

                                    commentUserListAdapter.addItem(helper);
                                    commentUserListAdapter.notifyDataSetChanged();
                                }
                                // The total is read from the nested object "Total Pages" under the
                                // key "totcount". It is stored on the item, so the row shows it
                                // the next time it is drawn.
                                JSONObject object1 = responseObject.getJSONObject("Total Pages");
                                // Declared locally, so the commenttotal field keeps its value.
                                String   commenttotal=object1.getString("totcount");
                                arrayList.get(pos).setCommentcount(commenttotal);


                            }else {
                                ApplicationHelper applicationHelper=new ApplicationHelper(context);
                                applicationHelper.showMessageDialog(responseObject.getString("message"));
                            }
                            // Runs only if parsing succeeded. A JSONException from a missing key
                            // skips it and leaves the list as it was.
                            usercommectlist.setAdapter(commentUserListAdapter);
                            commentUserListAdapter.notifyDataSetChanged();
                            // Selecting the last index scrolls to the bottom. With no rows this is
                            // -1.
                            usercommectlist.setSelection(commentUserListAdapter.getCount() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                // Timeouts and lost connections get a generic retry message; any other Volley
                // error is shown as its own text.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    ApplicationHelper applicationHelper=new ApplicationHelper(context);
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                }else {
                    ApplicationHelper applicationHelper=new ApplicationHelper(context);
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });
        // Queued on the application's shared Volley queue under the tag "nearby".
        MyApplication.getInstance().addToRequestQueue(stringRequest, "nearby");
    }

    /**
     * Posts the text in edtcomment for the current user. The server answers with the full comment
     * list, which replaces the dialog's list the same way getCommentuserlist does.
     */
    private void AddCommentList(String videoid, final int pos) {

        Appprefence appprefence=new Appprefence(context);
        String url="http://chat-service.example/gtalk/add_video_comment.php?videoid={videoid}&userid={userid}&comment={comment}";
        url = url.replace("{videoid}", URLEncoder.encode(videoid));
        url = url.replace("{userid}", URLEncoder.encode(appprefence.getuserid()));
        // The comment is read when the request is built, so typing after the tap does not change
        // what is sent.
        url = url.replace("{comment}", URLEncoder.encode(edtcomment.getText().toString()));


        StringRequest stringRequest=new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        commentUserListAdapter=new CommentUserListAdapter(context);
                        try {
                            JSONObject responseObject=new JSONObject(response);
                            if (responseObject.getBoolean("result")) {
                                // The box is cleared only after the server accepts the comment; on
                                // failure the text stays there for another try.
                                edtcomment.setText("");

                                    JSONArray dataArray = responseObject.getJSONArray("data");



                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject object = dataArray.getJSONObject(i);
                                        LikuserlistHelper helper=new LikuserlistHelper();
                                        helper.name =object.getString("name");
                                        helper.userid =object.getString("userid");
                                        helper.imei =object.getString("imei");
                                        helper.msg =object.getString("comment");
                                        helper.time =object.getString("time");
                                        helper.imageurl =object.getString("image");

                                        commentUserListAdapter.addItem(helper);
                                        commentUserListAdapter.notifyDataSetChanged();
                                    }
                                    JSONObject object1 = responseObject.getJSONObject("Total Pages");
                                    commenttotal=object1.getString("totcount");
                                    // Storing the new total on the item makes the row's comment
                                    // count correct the next time the row is drawn.
                                    arrayList.get(pos).setCommentcount(commenttotal);

                            }else {
                                ApplicationHelper applicationHelper=new ApplicationHelper(context);
                                applicationHelper.showMessageDialog(responseObject.getString("message"));
                            }
                            usercommectlist.setAdapter(commentUserListAdapter);
                            commentUserListAdapter.notifyDataSetChanged();
                            usercommectlist.setSelection(commentUserListAdapter.getCount() - 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    ApplicationHelper applicationHelper=new ApplicationHelper(context);
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                }else {
                    ApplicationHelper applicationHelper=new ApplicationHelper(context);
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "nearby");
    }

    /**
     * Fills the like-list dialog with the users returned for the video. Each entry carries the
     * name, id, imei, time and image; unlike comments, there is no message.
     */
    private void getLikeuserlist(String id) {
        String url="http://chat-service.example/gtalk/videolikelist.php?videoid={videoid}";
        url = url.replace("{videoid}", URLEncoder.encode(id));

        StringRequest stringRequest=new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A fresh adapter on each response keeps repeated opens from doubling the
                        // list.
                        likeUserListAdapter=new LikeUserListAdapter(context);
                        try {
                            JSONObject responseObject=new JSONObject(response);
                            if (responseObject.getBoolean("result")) {

                                JSONArray dataArray = responseObject.getJSONArray("data");

                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.getJSONObject(i);
                                    LikuserlistHelper helper=new LikuserlistHelper();
                                    helper.name =object.getString("name");
                                    helper.userid =object.getString("userid");
                                    helper.imei =object.getString("imei");
                                    helper.time =object.getString("time");
                                    helper.imageurl =object.getString("image");

                                    likeUserListAdapter.addItem(helper);
                                    likeUserListAdapter.notifyDataSetChanged();
                                }

                            }else {
                                ApplicationHelper applicationHelper=new ApplicationHelper(context);
                                applicationHelper.showMessageDialog(responseObject.getString("message"));
                            }
                            // Attaches the adapter even when the result was false, so the dialog
                            // shows an empty list under the message.
                            userlist.setAdapter(likeUserListAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    ApplicationHelper applicationHelper=new ApplicationHelper(context);
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                }else {
                    ApplicationHelper applicationHelper=new ApplicationHelper(context);
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "nearby");
    }

    /**
     * Sends a like with the parameter like=1. It then applies the server's reported total and like
     * state to the item at position and to the given row views.
     */
    public void addlike(String videoid, final Integer position, final View likecount, final ImageView imageView) {
        Appprefence appprefence=new Appprefence(context);
        String url="http://chat-service.example/gtalk/videolike.php?videoid={videoid}&userid={userid}&like=1";

        // The order of the replacements does not matter, because each placeholder appears only
        // once.
        url = url.replace("{userid}", URLEncoder.encode(appprefence.getuserid()));
        url = url.replace("{videoid}", URLEncoder.encode(videoid));

        StringRequest stringRequest=new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String totlike = null;
                        try {


                            JSONObject responseObject = new JSONObject(response);
                            if (responseObject.getBoolean("result")) {

                                // Both branches read totlike and islike from the "data" object. On
                                // a false result the message is shown, but the server's state is
                                // still applied.
                                JSONObject object = responseObject.getJSONObject("data");
                                totlike = object.getString("totlike");
                                arrayList.get(position).setIslike(object.getString("islike"));

                            } else {
                                JSONObject object = responseObject.getJSONObject("data");
                                totlike = object.getString("totlike");

                                ApplicationHelper applicationHelper = new ApplicationHelper(context);
                                applicationHelper.showMessageDialog(responseObject.getString("message"));
                                arrayList.get(position).setIslike(object.getString("islike"));

                            }

                            // A null or blank total leaves both the item's count and the shown
                            // text as they were. For example, "12" replaces both.
                            if (totlike != null && totlike.toString().trim().length() != 0) {
                                arrayList.get(position).setLikecount(totlike);
                                // likecount is passed as a View and assumed to be a TextView when
                                // it is not null.
                                if (likecount != null) {
                                    TextView tv = (TextView) likecount;
                                    tv.setText(totlike);
                                    tv.invalidate();
                                }
                            }

                            ImageView view = imageView;
                            // The icon follows the stored flag, not the tap: "0" draws the unliked
                            // heart, so a server that reports the post as unliked turns the icon
                            // back.
                            if (arrayList.get(position).getIslike().equals("0")) {
                                view.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
                            } else {
                                view.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_liked));
                            }
                            imageView.refreshDrawableState();


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse( VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    ApplicationHelper applicationHelper=new ApplicationHelper(context);
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                }else {
                    ApplicationHelper applicationHelper=new ApplicationHelper(context);
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });
        // This request uses the queue tag "addlatlong", unlike the "nearby" tag on the other
        // three.
        MyApplication.getInstance().addToRequestQueue(stringRequest, "addlatlong");
       }

    /**
     * Stores a bitmap on the item at postion. The set call puts back the same object that was
     * fetched, so the list's order and size do not change.
     */
    public void setItem(int postion,Bitmap bitmap){
        FlirtVideoItem flirtVideoItem=arrayList.get(postion);
        flirtVideoItem.setBitmap(bitmap);
        arrayList.set(postion,flirtVideoItem);
    }

}
