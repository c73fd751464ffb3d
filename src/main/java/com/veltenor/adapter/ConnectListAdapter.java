/*
 * Backs a list of connected users whose rows show a photo, a name, a like count and the like
 * state, and offer chat, like, liked-by and profile actions. getView builds each row from a
 * ConnectHelper and tags the views with it so the click handlers can read the model back. The chat
 * tap adds the contact to the XMPP roster and to the local table before opening the chat. The like
 * tap sends an HTTP request through Volley and writes the returned count and state back into the
 * model, the row and the local table. Tapping the count builds a static full-screen dialog whose
 * list is filled later by getLikeuserlist; the dialog and userlist fields are set by that tap and
 * read by the response and by dismiss().
 */
package com.veltenor.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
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
import com.veltenor.TableHelper;
import com.veltenor.fragment.Fragment_Chat;
import com.veltenor.fragment.Fragment_Profile;
import com.veltenor.fragment.Fragment_nearby;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ConnectHelper;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.helper.LikuserlistHelper;
import com.veltenor.helper.NearbyHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectListAdapter extends BaseAdapter {
    /**
     * Static, so it is shared by every instance of this adapter; it holds the dialog made by the
     * most recent like-count tap.
     */
    public static Dialog dialog;
    private ConnectListAdapter connectListAdapter;
    private MainActivity context;
    /**
     * Replaced with a new adapter each time a liked-by response arrives.
     */
    private LikeUserListAdapter likeUserListAdapter;
    private ArrayList<ConnectHelper> connectHelperArrayList;
    private DisplayImageOptions options;
    /**
     * List view inside the current dialog; it is set by the like-count tap and filled by
     * getLikeuserlist's response.
     */
    private ListView userlist;

    public ConnectListAdapter(MainActivity context) {
        this.context = context;
        this.connectHelperArrayList = new ArrayList<>();
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.black_logo).showImageForEmptyUri(R.drawable.black_logo).showImageOnFail(R.drawable.black_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Reads the static dialog, so it expects a like-count tap to have created one first.
     */
    public void dismiss() {
        if (ConnectListAdapter.dialog.isShowing()) {
            ConnectListAdapter.dialog.dismiss();
        }
    }

    /**
     * Returns the backing list itself, so a caller's edits change what the rows show.
     */
    public ArrayList<ConnectHelper> getItems() {
        return this.connectHelperArrayList;
    }

    public void addItem(ConnectHelper modelHelper) {
        this.connectHelperArrayList.add(modelHelper);
    }

    /**
     * Like addItem, this does not notify the list view; the caller must call notifyDataSetChanged
     * for new rows to appear.
     */
    public void addItems(ArrayList<ConnectHelper> connectHelpers) {
        this.connectHelperArrayList.addAll(connectHelpers);
    }

    public int getCount() {
        return this.connectHelperArrayList.size();
    }

    public ConnectHelper getItem(int i) {
        return this.connectHelperArrayList.get(i);
    }

    public long getItemId(int i) {
        // The id is just the row position.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call, so each listener below captures views from this
        // row only.
        final View convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ic_connect_list_item, null);
        final ConnectHelper helper = getItem(i);

        final ImageView userImage = (ImageView) convertView.findViewById(R.id.userImage);
        final ImageView userImagepro = (ImageView) convertView.findViewById(R.id.userImageprofile);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.ic_option);
        final RelativeLayout layrelative = (RelativeLayout) convertView.findViewById(R.id.layrelative);
        final ImageView connect_chat = (ImageView) convertView.findViewById(R.id.connect_chat);
        final ImageView img_like = (ImageView) convertView.findViewById(R.id.like);
         final RelativeLayout imglikecount = (RelativeLayout) convertView.findViewById(R.id.laylikecount);
         final TextView likecount = (TextView) convertView.findViewById(R.id.likecount);

        // totallike is shown as-is, so the count text is whatever string the model holds.
        likecount.setText(helper.totallike);
        // The else below pairs with the inner test, so a null islike leaves the layout's own icon;
        // "0" shows the unliked icon and any other value the liked one.
        if(helper.islike!=null)
        if (helper.islike.equals("0")) {
            img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
        } else {
            img_like.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_liked));
        }


        imglikecount.setTag(helper);


        final TextView userName = (TextView) convertView.findViewById(R.id.userName);
        // userPhotos must be non-null because trim() is called on it; blank URLs skip loading.
        if (helper.userPhotos.trim().length() > 0) {
            ImageLoader.getInstance().loadImage(helper.userPhotos, this.options, new ImageLoadingListener() {
                public void onLoadingStarted(String s, View view) {

                }

                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                 // The same download fills both views: userImage gets a copy scaled to fit a 250dp
                 // square, and userImagepro gets the original bitmap.
                 public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    Bitmap immutableBmp = bitmap;
                    try {
                        int wdth = immutableBmp.getWidth();
                        int hght = immutableBmp.getHeight();

                        // Scale uniformly so the image fits inside a 250dp square
                        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250.0f, ConnectListAdapter.this.context.getResources().getDisplayMetrics());
                        // Example: at density 2.0, side is 500px; a 1000x500 image gives 0.5 and
                        // 1.0, the smaller 0.5 is kept, and the result is 500x250.
                        float scaleWidth = ((float) side) / ((float) wdth);
                        float scaleHeight = ((float) side) / ((float) hght);
                        if (scaleWidth > scaleHeight) {
                            scaleWidth = scaleHeight;
                        }
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleWidth);
                        Bitmap resized = Bitmap.createBitmap(immutableBmp, 0, 0, wdth, hght, matrix, false);
                        userImage.setImageBitmap(resized);
                        // The tag is set only after a successful resize, so the profile click can
                        // tell a shown photo from the placeholder.
                        userImage.setTag(helper);
                         userImagepro.setImageBitmap(bitmap);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        userName.setText(helper.username);

        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The option icon ignores the row and always opens the nearby list.
                context.setFragmentVisible(new Fragment_nearby(), "nearby");
            }
        });
        layrelative.setTag(helper);
        connect_chat.setTag(helper);
        connect_chat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The model comes from the view's tag, which was set to this row's helper just
                // above.
                ConnectHelper connectHelper = (ConnectHelper) view.getTag();

                Fragment_Chat fragment_chat = new Fragment_Chat();
                ExceptionHandler.appendLog("conect_list" + connectHelper.username);
                // Builds the contact's XMPP address from the user's imei.
                String tojid = connectHelper.imei + "@im.example";
                // A null username falls back to the imei; otherwise the trimmed name is shown in
                // the chat.
                fragment_chat.setUser(tojid, connectHelper.username == null ? connectHelper.imei : connectHelper.username.trim());
                fragment_chat.setCurrentUserId(connectHelper.id);
                ExceptionHandler.appendLog("connect" + connectHelper.username);
                try {
                    MyApplication application = (MyApplication) context.getApplication();
                    XMPPTCPConnection connection = application.getXMPPConnection();
                    Roster roster = Roster.getInstanceFor(connection);
                    // This is a static, global setting, so it also affects every roster obtained
                    // afterwards.
                    Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
                    // These roster calls run inside the click handler, and the chat opens only
                    // after all of them and the table insert have succeeded; any of the four
                    // caught Smack exceptions shows the retry dialog instead.
                    roster.createEntry(tojid, connectHelper.username, null);
                    Presence presence = new Presence(Presence.Type.subscribe);
                    presence.setTo(tojid);
                    connection.sendPacket(presence);
                    ExceptionHandler.appendLog("connectlistsend package");
                    // Copies the contact into a NearbyHelper so it can be stored in the local user
                    // table.
                    NearbyHelper helper = new NearbyHelper();
                    helper.imei = connectHelper.imei;
                    helper.id = connectHelper.id;
                    helper.userPhotos = connectHelper.userPhotos;
                    helper.username = connectHelper.username == null ? connectHelper.imei : connectHelper.username.trim();

                    // Fall back to the IMEI when the user has no name
                    if (connectHelper.username == null || connectHelper.username.trim().length() == 0) {
                        helper.username = helper.imei;
                    }
                    TableHelper tableHelper = new TableHelper();
                    ExceptionHandler.appendLog("in conect() " + helper.imei);
                    // Rows are keyed by imei, so a contact already in the table is not inserted
                    // twice.
                    if (!tableHelper.isAlreadyInserted(context, helper.imei)) {
                        TableHelper tableHelper1 = new TableHelper();
                        tableHelper1.insertUser(context, helper);
                    }
                    context.setFragmentVisible(fragment_chat, "chat");
                    ExceptionHandler.appendLog("connectchat open");
                } catch (SmackException.NotLoggedInException e) {
                    e.printStackTrace();
                    ExceptionHandler.appendLog(e);
                    new ApplicationHelper(context).showMessageDialog("Oops. Something went wrong. Please try again...");
                } catch (SmackException.NoResponseException e) {
                    e.printStackTrace();
                    ExceptionHandler.appendLog(e);
                    new ApplicationHelper(context).showMessageDialog("Oops. Something went wrong. Please try again...");
                } catch (XMPPException.XMPPErrorException e) {
                    e.printStackTrace();
                    ExceptionHandler.appendLog(e);
                    new ApplicationHelper(context).showMessageDialog("Oops. Something went wrong. Please try again...");
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    ExceptionHandler.appendLog(e);
                    new ApplicationHelper(context).showMessageDialog("Oops. Something went wrong. Please try again...");
                }
            }
        });



        // The like handler receives the count text view and this icon so it can update them once
        // the server answers.
        img_like.setTag(helper);
        img_like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConnectHelper connectHelper = (ConnectHelper) v.getTag();
                addlike(connectHelper, likecount,img_like);
            }
        });

        imglikecount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ConnectHelper connectHelper = (ConnectHelper) v.getTag();

                // Each tap builds a new full-screen dialog and overwrites the static field, so
                // dismiss() closes only the latest one.
                ConnectListAdapter.dialog = new Dialog(ConnectListAdapter.this.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                ConnectListAdapter.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ConnectListAdapter.dialog.setContentView(R.layout.likeuserlist);
                // Must be assigned before getLikeuserlist, whose response sets this list's
                // adapter.
                userlist = (ListView) ConnectListAdapter.dialog.findViewById(R.id.likeuserlist);
                if (connectHelper.totallike != null) {
                    if (connectHelper.totallike.toString().trim().length() > 0) {
                        // Example: a count of "3" requests the list and shows the dialog at once,
                        // and the list fills in when the response arrives; "0" leaves the dialog
                        // built but never shown.
                        if (Integer.parseInt(connectHelper.totallike.toString().trim()) > 0) {
                            getLikeuserlist(connectHelper.id);
                            ConnectListAdapter.dialog.show();
                        }
                    }
                }
            }
        });


        layrelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Stops image loads still in progress before leaving the list.
                ImageLoader.getInstance().stop();
                ConnectHelper helper = (ConnectHelper) view.getTag();
                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", helper.id);
                fragment_profile.setArguments(bundle);
                ImageView userImage = (ImageView) view.findViewById(R.id.userImage);
                // A non-null tag means the photo was shown, so its bitmap can be handed to the
                // profile.
                if (userImage.getTag() != null) {
                    fragment_profile.setBitmap(((BitmapDrawable) userImage.getDrawable()).getBitmap());
                }
                // createEntry waits for the server's answer: off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // addfriend gets the live connection plus the contact's imei and username.
                        MyApplication.addfriend(((MyApplication) context.getApplication()).getXMPPConnection(), helper.imei, helper.username);
                    }
                }).start();
                // Runs right after the thread starts, so the profile opens without waiting for
                // addfriend.
                context.setFragmentVisible(fragment_profile, "profile");
            }
        });
        return convertView;
    }


    /**
     * Sends a like from the stored user id to connectHelper.id and applies the server's reply;
     * anchor must be a TextView if it is not null, and image may be null.
     */
    public void addlike(final ConnectHelper connectHelper, final View anchor, final ImageView image) {
        Appprefence appprefence = new Appprefence(this.context);


        // Both ids are URL-encoded before they are put into the query string, and the like flag is
        // always 1.
        String url = "http://chatserver.example/gtalk/like.php?frompetid={frompetid}&topetid={topetid}&like=1".replace("{frompetid}", URLEncoder.encode(appprefence.getuserid())).replace("{topetid}", URLEncoder.encode(connectHelper.id));

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String s) {
                JSONObject partObj;
                try {
                    final String totlike;
                    JSONObject jsonObject = new JSONObject(s);
                    // Both branches read data.totlike and data.islike; a false result also shows
                    // the server's message.
                    if (jsonObject.getBoolean("result")) {
                        partObj = jsonObject.getJSONObject("data");
                          totlike    = partObj.getString("totlike");
                        // islike is stored before the blank check below, so a reply with an empty
                        // totlike still changes the model's like state but not the row or the
                        // table.
                        connectHelper.islike = partObj.getString("islike");

                    } else {
                        partObj = jsonObject.getJSONObject("data");
                         totlike    = partObj.getString("totlike");
                        new ApplicationHelper(ConnectListAdapter.this.context).showMessageDialog(jsonObject.getString("message"));
                        connectHelper.islike = partObj.getString("islike");
                    }

                    // Example: data {"totlike":"5","islike":"1"} sets the count text to 5, shows
                    // the liked icon and saves the updated model to the local table.
                    if(totlike.toString().trim().length()>0) {
                        connectHelper.totallike = totlike;

                        if (anchor != null) {
                            TextView textView = (TextView) anchor;
                            textView.setText(totlike.toString());
                            textView.invalidate();
                        }
                        if(image != null) {
                            ImageView likeslike = image;
                              if(connectHelper.islike!=null) {
                                  if (connectHelper.islike.equals("0")) {
                                      likeslike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_like));
                                  } else {
                                      likeslike.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_liked));
                                  }
                                  likeslike.refreshDrawableState();
                              }
                        }
                        TableHelper tableHelper = new TableHelper();
                    // Saves the new count and like state of this contact to the local table.
                    tableHelper.updateConnect(context, connectHelper);
                }

                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks one of these keys, ends here with
                    // the generic message and changes nothing in the row.
                    e.printStackTrace();
                    new ApplicationHelper(ConnectListAdapter.this.context).showMessageDialog("Oops. Something went wrong. Please try again...");
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                // Timeouts and missing connections show the generic message; any other Volley
                // error shows its own text.
                if ((volleyError instanceof TimeoutError) || (volleyError instanceof NoConnectionError)) {
                    new ApplicationHelper(ConnectListAdapter.this.context).showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    new ApplicationHelper(ConnectListAdapter.this.context).showMessageDialog(volleyError.toString());
                }
            }
        });
        // The request is tagged so it can be found in the shared queue.
        MyApplication.getInstance().addToRequestQueue(request, "addlatlong");
    }

    /**
     * Fetches the users who liked usreid and puts them into the list in the current dialog.
     */
    private void getLikeuserlist(String usreid) {

        String url = "http://chatserver.example/gtalk/likeuserlist.php?topetid={topetid}".replace("{topetid}", URLEncoder.encode(usreid));

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            public void onResponse(String s) {
                // A new adapter is made for each response, so earlier results are not kept.
                likeUserListAdapter = new LikeUserListAdapter(context);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("result")) {
                        JSONArray partArray = jsonObject.getJSONArray("data");
                        for (int j = 0; j < partArray.length(); j++) {
                            JSONObject inbox = partArray.getJSONObject(j);
                            // Each entry needs all five keys; a missing one throws and the list is
                            // left without an adapter.
                            LikuserlistHelper helper = new LikuserlistHelper();
                            helper.name = inbox.getString("name");
                            helper.userid = inbox.getString("userid");
                            helper.imei = inbox.getString("imei");
                            helper.time = inbox.getString("time");
                            helper.imageurl = inbox.getString("image");
                            likeUserListAdapter.addItem(helper);
                            // Notifies once per added entry; the list is attached only after the
                            // loop.
                            likeUserListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        new ApplicationHelper(context).showMessageDialog(jsonObject.getString("message"));
                    }
                    // Also runs when result is false, and then attaches an empty adapter after the
                    // message is shown.
                    userlist.setAdapter(likeUserListAdapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                // Timeouts and missing connections show the generic message; any other error shows
                // its own text.
                if ((volleyError instanceof TimeoutError) || (volleyError instanceof NoConnectionError)) {
                    new ApplicationHelper(context).showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    new ApplicationHelper(context).showMessageDialog(volleyError.toString());
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(request, "nearby");
    }

}
