/*
 * Shows the device's stored chat contacts as a messages screen, read from TableHelper for this
 * device's imei and refreshed along three paths. onResume rebuilds the adapter from the local
 * table and then asks the server for current names and photos. The application-wide message
 * listener reloads the list when a message arrives, and the long-press menu clears a conversation
 * or removes the contact. Tapping a row opens the chat fragment for that contact. The adapter
 * field is shared by all these paths and is created only in onResume, so the list callbacks rely
 * on a resume having happened first.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.adapter.NearbyAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.helper.NearbyHelper;
import com.veltenor.service.ChatService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_nearby extends BaseFragment {

    private View rootView;
    private ListView listView;
    private Activity activity;
    private NearbyAdapter nearbyAdapter;
    private String lat = "";
    private String longi = "";
    private ApplicationHelper applicationHelper;

    // Reloads the conversation list whenever a message arrives
    private MyApplication.MessageListener messageListener = new MyApplication.MessageListener() {
        @Override
        public void msgReceived(Context context, String jid, String message) {

            Boolean userFound = false;
            try {
                TableHelper tableHelper = new TableHelper();
                ApplicationHelper applicationHelper = new ApplicationHelper(context);
                // The whole list is read again from the table instead of patching one row, so the
                // jid and message arguments go unused and the adapter's items are replaced
                // wholesale.
                ArrayList<NearbyHelper> listItems = tableHelper.getChatUserList(context, applicationHelper.getimei());
                nearbyAdapter.replaceItems(listItems);
                nearbyAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHandler.appendLog(e);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nearby, null);
        listView = (ListView) rootView.findViewById(R.id.listView);
        ExceptionHandler.appendLog("in Fragment Nearby onCreateView()");
        activity = getActivity();
        applicationHelper = new ApplicationHelper(activity);

        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the messages screen removes the chat notification that ChatService posts under
        // its fixed id, and clears the launcher badge count.
        mNotificationManager.cancel(ChatService.NOTIFICATION_ID);
        ShortcutBadger.with(getActivity()).remove();
        listView.setOnItemClickListener(onItemClickListener);
        // The toolbar belongs to the activity, so any view not set here keeps whatever state the
        // previous fragment left it in; here only the toolbar and the back button are shown and
        // the title becomes MESSAGES.
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText("MESSAGES");
        // The keyboard is hidden using the root view's window token so no input field from the
        // previous screen keeps it open.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        ((MyApplication) getActivity().getApplication()).setMessageListener(messageListener);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // This relies on each row view's tag being its NearbyHelper, and the menu actions
                // change that object directly.
                final NearbyHelper helper = (NearbyHelper) view.getTag();


                PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                // Menu ids 0 and 1 are the values onMenuItemClick switches on below, so changing
                // one means changing both places.
                popupMenu.getMenu().add(0, 0, 0, "Clear Conversation");
                popupMenu.getMenu().add(0, 1, 1, "Remove Friend");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Clearing only deletes the stored messages and drops the row's
                        // last-message reference, so the contact stays in the list.
                        if (menuItem.getItemId() == 0) {
                            TableHelper th = new TableHelper();
                            th.deleteChat(getActivity(), helper.imei);
                            helper.chatMessageHelper = null;
                            nearbyAdapter.notifyDataSetChanged();
                        } else if (menuItem.getItemId() == 1) {
                            MyApplication myApp = (MyApplication) getActivity().getApplication();
                            XMPPTCPConnection connection = myApp.getXMPPConnection();
                            // Removing a friend first unfriends the contact over the XMPP
                            // connection held by the application. It then deletes their messages
                            // and their user row locally and drops the row from the adapter.
                            MyApplication.unFriend(connection, helper.imei);
                            TableHelper th = new TableHelper();
                            th.deleteChat(getActivity(), helper.imei);
                            helper.chatMessageHelper = null;
                            th.deleteUser(getActivity(), helper.imei);
                            nearbyAdapter.remove(helper);
                            nearbyAdapter.notifyDataSetChanged();
                        }
                        return false;
                    }
                });
                popupMenu.show();

                // Returning true consumes the long press, so the ordinary item click does not also
                // open the chat.
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on every resume from the local table, so deletions or updates
        // made elsewhere show up. The server refresh started next then patches these rows in
        // place.
        nearbyAdapter = new NearbyAdapter(activity);
        TableHelper tableHelper = new TableHelper();
        ApplicationHelper applicationHelper = new ApplicationHelper(activity);
        ArrayList<NearbyHelper> listItems = tableHelper.getChatUserList(activity, applicationHelper.getimei());
        nearbyAdapter.addItems(listItems);
        listView.setAdapter(nearbyAdapter);
        getNearerFriends();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            NearbyHelper nr = (NearbyHelper) view.getTag();
            Fragment_Chat fragment_chat = new Fragment_Chat();
            // The chat jid is the contact's imei with a fixed domain appended. Fragment_Chat
            // receives it together with the display name and the server user id.
            String jid = nr.imei + "@im.example";
            ExceptionHandler.appendLog("Clicked jid " + jid);

            fragment_chat.setUser(jid, nr.username);
            fragment_chat.setCurrentUserId(nr.id);
            ((MainActivity) activity).setFragmentVisible(fragment_chat, "chat");
            ExceptionHandler.appendLog("Message Clicked after mainActivity.setFragmentVisible()");
        }
    };

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Bundle.getString returns null for a missing key, so lat and longi become null when the
        // caller leaves them out.
        lat = args.getString("lat");
        longi = args.getString("long");
    }

    // Refreshes the stored contacts' names and pictures from the server
    private void getNearerFriends() {
        TableHelper th = new TableHelper();
        // getUserIds supplies the ids already formatted for the end of the request URL. A string
        // that is empty after trimming means there are no contacts, and no request is sent.
        String user_ids = th.getUserIds(activity);
        if (user_ids != null && user_ids.trim().length() == 0)
            return;
        String url = com.veltenor.helper.ApiHelper.GET_USER_INFO + user_ids;
        Log.d("URL", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false result leaves the list exactly as it was loaded from the table.
                    boolean result = jsonObject.getBoolean("result");
                    if (result) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            NearbyHelper nearbyHelper = new NearbyHelper();
                            nearbyHelper.username = jObj.getString("name");
                            nearbyHelper.userPhotos = jObj.getString("user_profile_pic");
                            nearbyHelper.id = jObj.getString("user_id");
                            nearbyHelper.imei = jObj.getString("imei");
                            TableHelper tableHelper = new TableHelper();
                            // Each returned user is written back to the table by user id and then
                            // merged into the adapter, so the next resume starts with the fresh
                            // names and photos.
                            tableHelper.updateUserByUserId(activity, nearbyHelper);

                            nearbyAdapter.update(nearbyHelper);
                            nearbyAdapter.notifyDataSetChanged();
                        }
                    }

                } catch (JSONException e) {
                    // A missing field or malformed entry ends the loop, but users handled before
                    // it stay saved and shown.
                    e.printStackTrace();
                    ExceptionHandler.appendLog(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ExceptionHandler.appendLog(error);
            }
        });
        // The request is queued under the tag nearby in the application-wide queue. Volley
        // delivers responses on the main thread, which is why the listener touches the adapter
        // directly.
        MyApplication.getInstance().addToRequestQueue(stringRequest, "nearby");
    }

    private String storeFile(Bitmap bmp, String fileName) {
        String fPath = "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        try {
            File root = new File(Environment.getExternalStorageDirectory()
                    + File.separator + "GirlTalk");

            if (!root.exists()) {
                root.mkdirs();
            }

            File f = new File(root.getPath() + File.separator + fileName);
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            fPath = f.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fPath;
    }


    @Override
    public void onBack() {
        // Back always leads to the features screen, however this one was reached.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setFragmentVisible(new Fragment_features(), "features");
    }




}
