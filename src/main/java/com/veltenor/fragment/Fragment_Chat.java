/*
 * Runs a one-to-one chat screen for one contact, whose address and display name must be set
 * through setUser, and optionally a profile id through setCurrentUserId, before the view is
 * created. On creation it reconfigures the host activity's toolbar and takes the shared XMPP
 * connection from the application object. It registers a listener that reloads the history when
 * the open contact sends a message, and it fills the list from the local message table, paging
 * older rows in when the user scrolls to the top. Text messages are stored locally, shown, and
 * then sent through the application object. Photos and videos are captured by the camera into a
 * file, uploaded by a multipart POST in a background task, and on a positive server reply stored
 * locally and sent to the contact as a JSON message carrying the file's address. Pausing cancels
 * the adapter's per-row background work and clears the application's open-chat marker, which
 * resuming sets again.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.veltenor.ChatMessageHelper;
import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.adapter.XMPPChatAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.service.ChatService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONObject;

public class Fragment_Chat extends BaseFragment {
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment, normally the main thread; the message listener posts its list reloads
     * through it.
     */
    private Handler mHandler = new Handler();
    private ListView mList;
    private XMPPConnection xmppConnection;
    private Activity activity;
    public View rootView;
    /**
     * Full contact address; every use cuts it at the first "@" to get the bare user part that keys
     * the local message table, e.g. "u42@host" gives "u42". An address without "@" makes indexOf
     * return -1 and substring throw.
     */
    private String jid;

    private XMPPChatAdapter adapter;
    private EditText mSendText;
    private String name;
    /**
     * Profile id sent along with every outgoing message and used to open the contact's profile;
     * when it is blank the profile button stays hidden.
     */
    private String userid = "";

    /**
     * Must be called before onCreateView, which reads name for the toolbar title and calls
     * setXmppConnection, which reads jid.
     */
    public void setUser(String jid, String name) {
        ExceptionHandler.appendLog("FragmentChat setUser()" + jid + " -> " + name);
        this.jid = jid;
        this.name = name;
    }

    public void setCurrentUserId(String userid) {
        ExceptionHandler.appendLog("FragmentChat setCurrentUserId()" + userid);
        this.userid = userid;
    }

    /**
     * Cancels the chat notification through the ID shared with ChatService and removes the
     * launcher badge; it needs an attached activity, because getActivity() is dereferenced
     * directly.
     */
    public void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(ChatService.NOTIFICATION_ID);
        ShortcutBadger.with(getActivity()).remove();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters of the XML root are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fr_message, null);
        ExceptionHandler.appendLog("FragmentChat in onCreateView()");
        activity = getActivity();
        // The adapter starts empty and is filled by setXmppConnection below; the long-click
        // listener field is already set at construction, so it is non-null here.
        adapter = new XMPPChatAdapter(new ArrayList<ChatMessageHelper>(), activity, (MyApplication) activity.getApplication(), onLongClickListener);
        ((TextView) getActivity().findViewById(R.id.txtTitle)).setText(name);
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.ic_filter).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_logout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.edit).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_list).setVisibility(View.GONE);
        getActivity().findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        getActivity().findViewById(R.id.logo).setVisibility(View.GONE);
        getActivity().findViewById(R.id.menu).setVisibility(View.GONE);
        getActivity().findViewById(R.id.img_chat).setVisibility(View.GONE);
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        getActivity().findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        // The profile button shows only for a non-blank id; the unconditional GONE above leaves it
        // hidden otherwise.
        if (userid == null || userid.trim().length() == 0)
            getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);
        else {
            getActivity().findViewById(R.id.userprofile).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.userprofile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile fragment gets the id plus a "from_chat" flag, so it can tell it
                    // was opened from this screen.
                    Fragment_Profile fragment_profile = new Fragment_Profile();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", userid);
                    bundle.putString("from_chat", "yes");
                    fragment_profile.setArguments(bundle);
                    ((MainActivity) getActivity()).setFragmentVisible(fragment_profile, "profile");
                }
            });
        }
        // Must come after the adapter is built, because it adds the stored history to the adapter,
        // and before setListAdapter binds that adapter to the list.
        setXmppConnection();
        rootView.findViewById(R.id.options).setOnClickListener(showOptionMenuListener);
        mSendText = (EditText) rootView.findViewById(R.id.sendText);
        mList = (ListView) rootView.findViewById(R.id.listMessages);
        mSendText.addTextChangedListener(textWatcher);
        rootView.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only input is refused with an inline error; textWatcher
                // clears the error on the next edit.
                if (mSendText.getText().toString().trim().length() <= 0) {
                    mSendText.setError("Please write your message");
                    mSendText.requestFocus();
                } else if (!MyApplication.isOnline(activity))
                    new ApplicationHelper(activity).showMessageDialog("Please check your internet connection");
                else {
                    try {
                        String to = jid;
                        String msg = mSendText.getText().toString().trim();

                        // Sender and recipient are both stored as bare names, the part before "@":
                        // the connection's own user and the contact.
                        String from = xmppConnection.getUser().substring(0, xmppConnection.getUser().indexOf("@"));
                        String touser = to.substring(0, to.indexOf("@"));
                        ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
                        chatMessageHelper.from = from;
                        chatMessageHelper.to = touser;
                        chatMessageHelper.msg = mSendText.getText().toString().trim();

                        chatMessageHelper.type = "text";
                        // Only the hour, minute and am/pm marker are stored; the row carries no
                        // date.
                        chatMessageHelper.msg_time = getCurrentTime();

                        // Own messages are marked both sent and read, so they never count as
                        // unread.
                        chatMessageHelper.sent = true;
                        chatMessageHelper.read = true;

                        TableHelper tableHelper = new TableHelper();
                        // The row is inserted first, and its id is then read back as the contact's
                        // latest message. The long-click delete finds rows by this id, so this
                        // relies on getlastmessage returning the row just inserted.
                        tableHelper.insertChat(activity, chatMessageHelper);
                        chatMessageHelper.id = tableHelper.getlastmessage(activity, touser).id;
                        // The input is cleared only after its text was copied into the row; msg
                        // holds its own copy for sending.
                        mSendText.setText("");
                        String toUser = jid;
                        toUser = toUser.substring(0, toUser.indexOf("@"));

                        adapter.addItem(chatMessageHelper);
                        setListAdapter();
                        MyApplication application = (MyApplication) activity.getApplication();
                        // The full address, not the bare name, goes to sendMsg together with
                        // userid. Any exception in this block is only printed, so a failed send
                        // still leaves the row stored and shown.
                        application.sendMsg(to, msg, userid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        setListAdapter();
        loadAvatar();
        // Always-scroll transcript mode keeps the list pinned to the newest row whenever items are
        // added.
        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mList.smoothScrollToPosition(adapter.getCount() - 1);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d("Scroll", firstVisibleItem + " + " + visibleItemCount + " " + totalItemCount);
                // Paging fires when the top row is visible and no load is in progress. A
                // visibleItemCount above zero means the list is non-empty, so the getItem(0) in
                // the log below is reachable.
                if (firstVisibleItem == 0 && visibleItemCount > 0 && !loadingMore) {
                    Log.d("Scroll", loadingMore + " " + adapter.getItem(0).id);
                    if (adapter.getCount() > 0) {
                        loadingMore = true;
                        // The id of the oldest shown row is the paging point handed to getHistory.
                        String id = adapter.getItem(0).id;

                        String toUser = jid;
                        toUser = toUser.substring(0, toUser.indexOf("@"));
                        TableHelper tableHelper = new TableHelper();

                        ArrayList<ChatMessageHelper> array = tableHelper.getHistory(activity, toUser, id);
                        // loadingMore is reset only when rows came back. After an empty page the
                        // flag stays set, so no further page queries run for this view.
                        if (array.size() > 0) {
                            adapter.addAllItem(array);
                            adapter.notifyDataSetChanged();
                            loadingMore = false;
                        }
                    }

                }
            }
        });
        // The notification is cleared on every view creation, since the conversation is now on
        // screen.
        clearNotification();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        ExceptionHandler.appendLog("Fragment_Chat -- OnPause()");
        // Row tasks are cancelled first; the empty string then resets the open-chat marker that
        // onResume sets to the contact's bare name.
        cancelProcesses();
        ((MyApplication) getActivity().getApplication()).setChatOpen("");
    }

    /**
     * Cancels, with interruption, each row's file download and both video-thumbnail tasks that the
     * adapter keeps. The null check is needed because the adapter is only built in onCreateView.
     */
    public void cancelProcesses() {
        if (adapter != null) {
            ArrayList<XMPPChatAdapter.ChatHelper> chatHelpers = adapter.getChatHelpers();
            if (chatHelpers.size() > 0) {
                for (XMPPChatAdapter.ChatHelper chatHelper : chatHelpers) {
                    if (chatHelper.downloadFileFromURL != null)
                        chatHelper.downloadFileFromURL.cancel(true);
                    if (chatHelper.showVideoThumb1 != null)
                        chatHelper.showVideoThumb1.cancel(true);
                    if (chatHelper.showVideoThumb != null)
                        chatHelper.showVideoThumb.cancel(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication application = (MyApplication) getActivity().getApplication();
        // Publishes the bare contact name as the open chat each time the screen returns; this
        // throws if jid was never set.
        String user = jid.substring(0, jid.indexOf("@"));
        application.setChatOpen(user);
    }

    /**
     * Guards the scroll pager so that one page load starts per visit to the top row.
     */
    private boolean loadingMore = false;

    /**
     * Rebinds the adapter, jumps to the last row, and then marks every stored message from this
     * contact as read. Because every list change calls this, opening the chat or receiving a
     * message while it is open both mark the messages read. Exceptions are only printed.
     */
    private void setListAdapter() {
        try {
            mList.setAdapter(adapter);
            mList.setSelection(adapter.getCount() - 1);
            String user = jid;
            Log.d("user+", jid + "");
            user = user.substring(0, user.indexOf("@"));
            TableHelper tableHelper = new TableHelper();
            tableHelper.setreadstatus(activity, user, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sender holds the own avatar and other holds the contact's; loadAvatar fills them on a
     * background thread and hands them to the adapter afterwards.
     */
    private Bitmap sender = null, other = null;

    /**
     * A 12-hour clock with a marker, e.g. 14:05 gives "02:05 PM"; the marker text follows the
     * default locale.
     */
    public String getCurrentTime() {
        //get the current time
        SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
        return df.format(new Date());
    }

    /**
     * The listener is registered only when the application already holds a connection, but the
     * stored history is loaded either way, so the chat reads offline too.
     */
    public void setXmppConnection() {
        ExceptionHandler.appendLog("FragmentChat in setXmppConnection()");
        MyApplication application = (MyApplication) activity.getApplication();
        xmppConnection = application.getXMPPConnection();
        ExceptionHandler.appendLog("FragmentChat in setXmppConnection() : Connection" + xmppConnection);
        if (xmppConnection != null)
            try {
                ExceptionHandler.appendLog("FragmentChat before  application.setMessageListener()");
                // The callback compares the sender's bare name with the contact's, and only
                // messages from the open contact trigger a reload.
                application.setMessageListener(new MyApplication.MessageListener() {
                    @Override
                    public void msgReceived(final Context context, String user, final String msg) {
                        String toUser = jid;
                        ExceptionHandler.appendLog("FragmentChat msg received " + user + " -> " + msg);
                        if (toUser != null) {
                            toUser = toUser.substring(0, toUser.indexOf("@"));
                            Log.d("Girltalk", "Msg received-" + user + " -- " + toUser);
                            if (user.equals(toUser)) {
                                // The reload is posted through mHandler, so the table read and the
                                // adapter and list changes run on the handler's thread rather than
                                // on the thread that delivered the callback.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        String toUser = jid;
                                        toUser = toUser.substring(0, toUser.indexOf("@"));
                                        TableHelper tableHelper = new TableHelper();
                                        // Replaces the adapter's list with the full stored history
                                        // instead of appending the single message, so the new row
                                        // arrives with its table id.
                                        adapter.setList(tableHelper.getHistory(context, toUser));
                                        setListAdapter();
                                    }
                                });
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                ExceptionHandler.appendLog("FragmentChat Error in setXmppConnection()");
                ExceptionHandler.appendLog(e);
            }
        String toUser = jid;
        ExceptionHandler.appendLog("FragmentChat jid" + jid);
        if (toUser != null) {
            toUser = toUser.substring(0, toUser.indexOf("@"));
            TableHelper tableHelper = new TableHelper();
            // The first load uses the limited history; older rows arrive later through the scroll
            // pager.
            ArrayList<ChatMessageHelper> array = tableHelper.getHistoryLimited(activity, toUser);
            adapter.addAllItem(array);
        }
    }

    /**
     * Loads two vCards in separate try blocks, so one failure does not stop the other. The first
     * call, without an address, loads the own card and the second loads the contact's. Missing
     * avatar bytes leave the bitmap null, and onPostExecute passes both bitmaps to the adapter on
     * the main thread.
     */
    private void loadAvatar() {
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... args) {
                try {
                    VCard vCard = new VCard();
                    vCard.load(xmppConnection);
                    byte[] bytes = vCard.getAvatar();
                    if (bytes != null) {
                        sender = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    VCard vCard = new VCard();
                    vCard.load(xmppConnection, jid);
                    byte[] bytes = vCard.getAvatar();
                    if (bytes != null) {
                        other = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                adapter.setBitmap(sender, other);
            }
        }.execute();

    }

    /**
     * The capture targets are kept in fields because the camera result arrives later in
     * onActivityResult, which uploads fileUri for video or imagepath for a photo.
     */
    private Uri fileUri, imageuri;
    /**
     * The only type getOutputMediaFile builds a file for.
     */
    private int MEDIA_TYPE_VIDEO = 0;
    private String imagepath;

    /**
     * Started from the activity with request code 3, so onActivityResult here sees the result only
     * if the host activity passes it on.
     */
    private void captureVideo() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        fileUri = getOutputMediaFile(MEDIA_TYPE_VIDEO);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // Recording is capped at 15 seconds, and quality 0 asks the camera for low quality.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);//to specific duration
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Builds a path in the public movies folder named "VID_" plus a yyyyMMdd_HHmmss timestamp and
     * ".3gp". It returns null when the folder cannot be created or the type is not video; a null
     * target then leads onActivityResult to log an error instead of uploading.
     */
    public Uri getOutputMediaFile(int type) {
        Uri mediaFile = null;
        if (Environment.getExternalStorageState() != null) {
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "GirlTalk");
            // create a storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d("TAG", "failed to create directory");
            } else {
                // create a media file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                File mediaFile_;
                if (type == MEDIA_TYPE_VIDEO) {
                    mediaFile_ = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".3gp");
                    mediaFile = Uri.fromFile(mediaFile_);
                }
            }
        }
        return mediaFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Cancelled or failed captures are ignored. Request code 1 is a photo and 3 is a
            // video; only the video path checks connectivity here, while UploadImage checks it
            // inside.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    if (imagepath != null) {
                        new UploadImage().execute();
                    }
                } else if (requestCode == 3) {
                    if (fileUri != null) {
                        Log.d("TAG", "Video saved to:\n" + fileUri);
                        Log.d("TAG", "Video path:\n" + fileUri.getPath());
                        if (MyApplication.isOnline(activity)) {
                            new UploadVideo().execute();
                        } else {
                            new ApplicationHelper(activity).showMessageDialog("Please check you internet connection");
                        }
                    } else {
                        ExceptionHandler.appendLog(new Exception("Upload video :- File uri is null"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.appendLog("In Chat error");
            ExceptionHandler.appendLog(e);
        }
    }

    /**
     * Uploads the captured video behind a blocking progress dialog. On a positive reply it stores
     * a local row pointing at the device file and sends the contact a JSON message with the server
     * URL.
     */
    private class UploadVideo extends AsyncTask<Void, Void, String> {
        boolean isFail = false;
        String errorMsg;
        String sucessMsg;
        boolean isInternetAvailable = true;
        private ApplicationHelper appHelper;
        private Dialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sucessMsg = "";
            appHelper = new ApplicationHelper(getActivity());
            progress = appHelper.showProgressDialog(getActivity(), false);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Connectivity is checked on the background thread. Without it no request is made,
            // sucessMsg stays "" and isFail stays false.
            isInternetAvailable = appHelper.isInternetAvailable(getActivity());
            if (isInternetAvailable) {
                try {
                    sucessMsg = executeMultipartPostvideo();
                    isFail = false;
                } catch (Exception e) {
                    isFail = true;
                    errorMsg = e.toString();
                    e.printStackTrace();
                }
            }
            return sucessMsg;
        }

        /**
         * Posts the file at fileUri as a multipart part named "file", with 10-second connect and
         * read timeouts. It joins the reply lines without separators and shuts the connection
         * manager down before returning, and any network or I/O error propagates to
         * doInBackground.
         */
        public String executeMultipartPostvideo() throws Exception {
            Appprefence helper = new Appprefence(getActivity());
            String url = "http://files.example/gtalk/chat_master.php?type=video";
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            HttpParams httpParameters = httpClient.getParams();
            int timeoutConnection = 10000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 10000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            postRequest.setParams(httpParameters);
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            FileBody bin = new FileBody(new File(fileUri.getPath()));
            reqEntity.addPart("file", bin);
            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
            String sResponse;
            StringBuilder s = new StringBuilder();
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            reader.close();
            httpClient.getConnectionManager().shutdown();
            Log.d("KKK", s.toString());
            return s.toString();
        }

        /**
         * The dialog is closed first. Without a network, isFail is still false, so control reaches
         * the success branch with "", which lacks the result marker, so nothing more happens.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeDialog();
            if (!isInternetAvailable)
                appHelper.noInternetConnection();
            else if (isFail)
                appHelper.showMessageDialog(errorMsg);
            if (!isFail) {
                String html = new String(sucessMsg.getBytes());
                if (html == null) {
                    new UploadVideo().execute();
                } else {
                    // The raw reply must contain "result":true with no space before it. Only then
                    // is it parsed, and data.file is taken as a name appended to the server's chat
                    // file base.
                    if (html.contains("\"result\":true")) {
                        try {
                            JSONObject obj = new JSONObject(html);
                            JSONObject dataobj = obj.getJSONObject("data");
                            String url = dataobj.getString("file");

                            String to = jid;

                            String from = xmppConnection.getUser().substring(0, xmppConnection.getUser().indexOf("@"));
                            String touser = to.substring(0, to.indexOf("@"));

                            ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
                            chatMessageHelper.from = from;
                            chatMessageHelper.to = touser;
                            // The local row keeps the device path of the video, while the contact
                            // receives the server URL.
                            chatMessageHelper.msg = fileUri.getPath();
                            chatMessageHelper.type = "video";
                            chatMessageHelper.msg_time = getCurrentTime();
                            chatMessageHelper.sent = true;
                            chatMessageHelper.read = true;

                            TableHelper tableHelper = new TableHelper();
                            tableHelper.insertChat(activity, chatMessageHelper);

                            Toast.makeText(getActivity(), " successfully uploaded ", Toast.LENGTH_SHORT).show();
                            String toUser = jid;
                            toUser = toUser.substring(0, toUser.indexOf("@"));
                            TableHelper tableHelper1 = new TableHelper();
                            // The full history is reloaded rather than the row being added
                            // directly, so the shown row carries its table id.
                            adapter.setList(tableHelper1.getHistory(activity, toUser));
                            setListAdapter();

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "file");
                            jsonObject.put("file_type", "video");
                            jsonObject.put("url", "http://files.example/gtalk/chat/" + url);
                            MyApplication application = (MyApplication) activity.getApplication();
                            // Media goes out as a JSON object with type "file", a file_type and a
                            // url, instead of as plain text.
                            application.sendMsg(to, jsonObject.toString(), userid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ExceptionHandler.appendLog("in chat" + e);
                        }
                    }
                }
            }
        }

        private void closeDialog() {
            try {
                if (progress != null && progress.isShowing())
                    progress.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The image counterpart of the video upload; the only difference is the source path, taken
     * from imagepath, which must be set before the call.
     */
    public String executeMultipartPostimage() throws Exception {
        Appprefence helper = new Appprefence(getActivity());
        String url = "http://files.example/gtalk/chat_master.php?type=image";
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost(url);
        HttpParams httpParameters = httpClient.getParams();
        int timeoutConnection = 10000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 10000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        postRequest.setParams(httpParameters);
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        FileBody bin = new FileBody(new File(imagepath));
        reqEntity.addPart("file", bin);
        postRequest.setEntity(reqEntity);
        HttpResponse response = httpClient.execute(postRequest);
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
        String sResponse;
        StringBuilder s = new StringBuilder();
        while ((sResponse = reader.readLine()) != null) {
            s = s.append(sResponse);
        }
        reader.close();
        httpClient.getConnectionManager().shutdown();
        Log.d("KKK", s.toString());
        return s.toString();
    }

    /**
     * The image counterpart of UploadVideo. It shows no progress while it works, because
     * closeDialog does nothing.
     */
    private class UploadImage extends AsyncTask<Void, Void, String> {
        boolean isFail = false;
        String errorMsg;
        String sucessMsg;
        boolean isInternetAvailable = true;
        private ApplicationHelper appHelper;
        int progress = 0;
        NotificationManager notificationManager;
        int id = 10;
        Notification notification;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sucessMsg = "";
            appHelper = new ApplicationHelper(getActivity());
        }

        @Override
        protected String doInBackground(Void... arg0) {
            isInternetAvailable = appHelper.isInternetAvailable(getActivity());
            if (isInternetAvailable) {
                try {
                    sucessMsg = executeMultipartPostimage();
                    isFail = false;
                } catch (Exception e) {
                    isFail = true;
                    errorMsg = e.toString();
                    e.printStackTrace();
                }
            }
            return sucessMsg;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeDialog();
            if (!isInternetAvailable)
                appHelper.noInternetConnection();
            else if (isFail)
                appHelper.showMessageDialog(errorMsg);
            if (!isFail) {
                String html = new String(sucessMsg.getBytes());
                if (html == null) {
                    new UploadImage().execute();
                } else {
                    if (html.contains("\"result\":true")) {
                        try {
                            JSONObject obj = new JSONObject(html);
                            JSONObject dataobj = obj.getJSONObject("data");
                            String url = dataobj.getString("file");

                            String to = jid;

                            String from = xmppConnection.getUser().substring(0, xmppConnection.getUser().indexOf("@"));
                            String touser = to.substring(0, to.indexOf("@"));

                            ChatMessageHelper chatMessageHelper = new ChatMessageHelper();
                            chatMessageHelper.from = from;
                            chatMessageHelper.to = touser;
                            // As with video, the row stores the local image path, and the contact
                            // gets the server URL.
                            chatMessageHelper.msg = imagepath;
                            chatMessageHelper.type = "image";
                            chatMessageHelper.msg_time = getCurrentTime();
                            chatMessageHelper.sent = true;
                            chatMessageHelper.read = true;

                            TableHelper tableHelper = new TableHelper();
                            tableHelper.insertChat(activity, chatMessageHelper);

                            Toast.makeText(activity, " successfully uploaded ", Toast.LENGTH_SHORT).show();
                            String toUser = jid;
                            toUser = toUser.substring(0, toUser.indexOf("@"));
                            TableHelper tableHelper1 = new TableHelper();
                            adapter.setList(tableHelper1.getHistory(activity, toUser));
                            setListAdapter();

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "file");
                            jsonObject.put("file_type", "image");
                            jsonObject.put("url", "http://files.example/gtalk/chat/" + url);
                            MyApplication application = (MyApplication) activity.getApplication();
                            application.sendMsg(to, jsonObject.toString(), userid);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        private void closeDialog() {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The profile button lives in the activity's toolbar and would stay visible after this
        // screen goes, so it is hidden here.
        getActivity().findViewById(R.id.userprofile).setVisibility(View.GONE);

    }

    @Override
    public void onBack() {
        // Back always returns to the nearby-users screen, whatever screen opened the chat.
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setFragmentVisible(new Fragment_nearby(), "near_by");

    }

    /**
     * Each row view's tag holds its message. The single "Delete" item, id 0, removes the row from
     * the table by id and from the adapter, and then rebinds the list. Returning false leaves the
     * long click unconsumed.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            final ChatMessageHelper chatMessageHelper = (ChatMessageHelper) v.getTag();
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenu().add(0, 0, 0, "Delete");
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == 0) {
                        TableHelper tableHelper = new TableHelper();
                        tableHelper.deleteChatId(getActivity(), chatMessageHelper.id);
                        adapter.remove(chatMessageHelper);
                        Log.d("Delete _chat", adapter.getCount() + ":");
                        mList.setAdapter(adapter);
                    }
                    return false;
                }
            });
            popupMenu.show();
            return false;
        }
    };


    private View.OnClickListener showOptionMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The options menu offers video capture or photo capture; any other item does nothing.
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.getMenuInflater().inflate(R.menu.chat_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.sendVideo)
                        captureVideo();
                    else if (item.getItemId() == R.id.sendPhoto) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The photo goes under the external storage root, named with a
                        // yyyyMMdd'T'HHmmss timestamp followed by "sent.jpg". Its path is saved in
                        // imagepath before the camera starts, so the upload can find it.
                        File dir = new File(Environment.getExternalStorageDirectory(), "/GirlTalk/Sent/");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        Calendar mCal = Calendar.getInstance();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
                        String filename = formatter.format(new Date());
                        File f = new File(dir.getPath(), filename + "sent" + ".jpg");
                        imagepath = f.getPath();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                        // Request code 1 marks the photo capture in onActivityResult.
                        activity.startActivityForResult(intent, 1);
                    }
                    return false;
                }
            });

            popupMenu.show();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Clears the "Please write your message" error as soon as the text changes.
            mSendText.setError(null);
        }
    };
}
