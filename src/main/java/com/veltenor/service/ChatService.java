/*
 * Background Android service that, while the stored account is unverified, connects the device to
 * an XMPP server using the imei value as both user name and password. onCreate asks the
 * application to create the account, and doLogin and createNewAccount open a TLS connection on
 * background tasks, then retry through the main-thread handler if they fail. Each successful
 * connection is kept in the connection field and handed to MyApplication. A chat listener turns
 * each incoming message into a ChatMessageHelper, stores it through TableHelper, and then rebuilds
 * one inbox-style notification listing all unread messages.
 */
package com.veltenor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.veltenor.ChatMessageHelper;
import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jxmpp.util.XmppStringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatService extends Service {

    /**
     * Serves as both the notification id and the PendingIntent request code, so each new alert
     * replaces the previous one instead of stacking.
     */
    public static int NOTIFICATION_ID = 108;

    /**
     * Replaced by each login attempt on a background thread and read when notifications are built;
     * it is null until the first attempt assigns it.
     */
    private XMPPTCPConnection connection;
    /**
     * Created only in onCreate, and only when the account is unverified and a user id exists; the
     * retry paths post to it, so retries run on the main thread's looper.
     */
    private Handler handler;
    /**
     * Read once in onCreate; it is the XMPP user name, the password and the to field of every
     * stored incoming message.
     */
    private String imei;

    @Override
    public void onCreate() {
        super.onCreate();

        Appprefence appprefence = new Appprefence(this);
        imei = new ApplicationHelper(this).getimei();

        // Only an unverified account with a non-blank stored user id needs the chat service;
        // otherwise nothing is set up and handler stays null.
        if (!appprefence.getAccountVerify() && appprefence.getuserid().trim().length() != 0) {
            handler = new Handler();

            MyApplication myApplication = (MyApplication) getApplication();

            // Account creation goes through the application object and is skipped when it already
            // reports a connection or the device is offline.
            if (!myApplication.isConnected() && MyApplication.isOnline(getApplicationContext()))
                myApplication.createNewAccount();
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Appprefence appprefence = new Appprefence(this);

        // keep the service alive until the account is verified
        if (!appprefence.getAccountVerify() && appprefence.getuserid().trim().length() != 0)
            startService(new Intent(this, ChatService.class));
    }

    /**
     * Logs in only when an e-mail is stored; with a blank e-mail the call does nothing.
     */
    public void initXMPPTCPConnection() {
        Appprefence appPreference = new Appprefence(this);

        if (appPreference.getEmail().trim().length() != 0)
            doLogin();
    }

    /**
     * Connects and logs in on an AsyncTask background thread. On failure it schedules itself again
     * after 30000 ms through handler, with no limit on attempts.
     */
    private void doLogin() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // TLS is required, so a server that cannot negotiate it makes connect throw, and
                // the attempt counts as failed.
                XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
                        .setServiceName("im.chat.example")
                        .setHost("im.chat.example")
                        .setPort(5222)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .build();

                // The previous connection is closed before it is replaced, so the old session is
                // not left open.
                if (connection != null) connection.disconnect();
                connection = new XMPPTCPConnection(conf);
                try {
                    connection.connect();

                    SASLMechanism mechanism = new SASLDigestMD5Mechanism();
                    SASLAuthentication.registerSASLMechanism(mechanism);
                    SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
                    SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");

                    // The same value is user name and password, matching the account that
                    // createNewAccount registers.
                    connection.login(imei, imei);

                    // Available presence tells the server that this session can receive chats.
                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendPacket(presence);
                    setXMPPConnection(connection);

                    return true;
                } catch (Exception ex) {
                    // Any failure from connect, authentication or sending ends up here, is logged,
                    // and returns false so that onPostExecute schedules the retry.
                    ex.printStackTrace();
                    Log.e("XMPPClient", ex.toString());
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (!success) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doLogin();
                        }
                    }, 30000);
                } else {
                    setXMPPConnection(connection);
                }
            }
        }.execute();
    }

    /**
     * Keeps this service's reference and the application-wide one in step, so other components
     * reach the same connection through MyApplication.
     */
    public void setXMPPConnection(XMPPTCPConnection connection) {
        this.connection = connection;
        ((MyApplication) getApplication()).setXmppConnection(connection);
    }


    /**
     * Stamps received messages in GMT, so stored times do not depend on the device's zone; MMM
     * writes the month as an abbreviated name in the default locale.
     */
    public String getCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("gmt"));
        String gmtTime = df.format(new Date());
        return gmtTime;
    }

    /**
     * Adds a listener to the connection's ChatManager so that every chat, whether created locally
     * or by a peer, gets a message listener; a null connection registers nothing. Each message is
     * converted on an AsyncTask and stored back on the main thread.
     */
    public void setChatListener(XMPPConnection connection) {
        if (connection != null) {
            ChatManager chatManager = ChatManager.getInstanceFor(connection);
            chatManager.addChatListener(new ChatManagerListener() {
                @Override
                public void chatCreated(Chat chat, final boolean createdLocally) {
                    chat.addMessageListener(new ChatMessageListener() {

                        @Override
                        public void processMessage(Chat chat, final Message message) {
                            // Messages without a body produce no row and no notification.
                            if (message.getBody() != null) {
                                final String fromName = message.getFrom();
                                new AsyncTask<Void, Void, Void>() {
                                    ChatMessageHelper chatMessageHelper;

                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        // Only the local part of the sender's address is kept; for
                                        // example, u123@host/phone is stored as u123.
                                        String user = XmppStringUtils.parseLocalpart(fromName);
                                        String msg = message.getBody();

                                        // File messages are found by a plain substring test before
                                        // parsing. A body
                                        // {"type":"file","url":"U","file_type":"image"} becomes
                                        // msg U with type image, while "type": "file" with a space
                                        // after the colon fails the test and is stored as text.
                                        if (msg.contains("\"type\":\"file\"")) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(msg);
                                                chatMessageHelper = new ChatMessageHelper();
                                                // The stanza id becomes the chat id, and sent and
                                                // read set to false mark the row as an unread
                                                // incoming message.
                                                chatMessageHelper.chatId = message.getStanzaId();
                                                chatMessageHelper.from = user;
                                                chatMessageHelper.to = imei;
                                                chatMessageHelper.msg = jsonObject.getString("url");
                                                chatMessageHelper.sent = false;
                                                chatMessageHelper.read = false;
                                                chatMessageHelper.msg_time = getCurrentTime();
                                                chatMessageHelper.type = jsonObject.getString("file_type");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                chatMessageHelper = new ChatMessageHelper();
                                                chatMessageHelper.chatId = message.getStanzaId();
                                                chatMessageHelper.from = user;
                                                chatMessageHelper.to = imei;
                                                chatMessageHelper.msg = message.getBody();
                                                chatMessageHelper.sent = false;
                                                chatMessageHelper.read = false;
                                                chatMessageHelper.msg_time = getCurrentTime();
                                                chatMessageHelper.type = "text";
                                            }
                                        } else {
                                            chatMessageHelper = new ChatMessageHelper();
                                            chatMessageHelper.chatId = message.getStanzaId();
                                            chatMessageHelper.from = user;
                                            chatMessageHelper.to = imei;
                                            chatMessageHelper.msg = message.getBody();
                                            chatMessageHelper.sent = false;
                                            chatMessageHelper.read = false;
                                            chatMessageHelper.msg_time = getCurrentTime();
                                            chatMessageHelper.type = "text";
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(Void aVoid) {
                                        super.onPostExecute(aVoid);
                                        // The insert runs first on the main thread, so the unread
                                        // query inside displayNotification already includes this
                                        // message.
                                        if (chatMessageHelper != null) {
                                            TableHelper tableHelper = new TableHelper();
                                            tableHelper.insertChat(getBaseContext(), chatMessageHelper);

                                            // the notification loads the senders' names from the server
                                            AsyncTask.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    displayNotification();
                                                }
                                            });
                                        }
                                    }
                                }.execute();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Binding is not supported; the service is only started and stopped through intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Rebuilds the single chat notification from all unread rows in TableHelper, with one inbox
     * line per message and the unread count as its number. It makes one blocking vCard request per
     * message, so it has to run off the main thread.
     */
    protected void displayNotification() {
        Log.i("Start", "notification");
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setAutoCancel(true);
        mBuilder.getNotification().flags = Notification.FLAG_AUTO_CANCEL;
        mBuilder.setContentTitle("GirlTalk");
        mBuilder.setContentText("You've received new message.");
        mBuilder.setTicker("New Message Alert!");
        mBuilder.setSmallIcon(R.drawable.application_logo);

        // DEFAULT_ALL adds the default sound, vibration and lights to each alert.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        ArrayList<ChatMessageHelper> messageHelpers = new TableHelper().getUnReadMessages(this);

        mBuilder.setNumber(messageHelpers.size());

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

        // One slot per unread message, filled in the same order as the query result.
        String[] events = new String[messageHelpers.size()];

        for (int i = 0; i < messageHelpers.size(); i++) {
            ChatMessageHelper chatMessageHelper = messageHelpers.get(i);
            Roster.getInstanceFor(connection);
            String username = chatMessageHelper.from;
            try {
                VCard vCard = new VCard();
                // The vCard's first name replaces the sender id when present; if the lookup fails
                // for any reason, the raw id is kept.
                vCard.load(connection, chatMessageHelper.from + "@im.chat.example");
                if (vCard.getFirstName() != null)
                    username = vCard.getFirstName();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For example, a text row from u1 reading hi gives "u1 -- hi", while video and image
            // rows show a fixed phrase instead of their URL.
            if (chatMessageHelper.type.equals("text")) {
                events[i] = username + " -- " + chatMessageHelper.msg;
            } else if (chatMessageHelper.type.equals("video")) {
                events[i] = username + " --  sent one video";
            } else if (chatMessageHelper.type.equals("image")) {
                events[i] = username + " --  sent one image";
            }
        }

        inboxStyle.setBigContentTitle("Girl Talk:");

        for (int i = 0; i < events.length; i++) {
            inboxStyle.addLine(events[i]);
        }
        mBuilder.setStyle(inboxStyle);
        System.gc();

        // Tapping opens MainActivity with start set to msg; NEW_TASK is required because a service
        // has no activity task to launch into.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("start", "msg");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_UPDATE_CURRENT makes an existing PendingIntent with this request code take the new
        // extras instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Connects, tries to register the account with the stored e-mail, then logs in with the same
     * credentials. If any step fails, the whole sequence repeats after 2000 ms through handler.
     */
    private void createNewAccount() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
                        .setServiceName("im.chat.example")
                        .setHost("im.chat.example")
                        .setPort(5222)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                        .build();

                if (connection != null) connection.disconnect();
                connection = new XMPPTCPConnection(conf);
                try {
                    connection.connect();
                    // Registration errors, such as a user name that already exists, are only
                    // logged, so the flow still goes on to log in.
                    try {
                        Appprefence appPreference = new Appprefence(ChatService.this);
                        AccountManager accountManager = AccountManager.getInstance(connection);
                        HashMap<String, String> attributes = new HashMap<>();
                        attributes.put("username", imei);
                        attributes.put("password", imei);
                        attributes.put("email", appPreference.getEmail());
                        accountManager.createAccount(imei, imei, attributes);
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                    } catch (XMPPException.XMPPErrorException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }

                    SASLMechanism mechanism = new SASLDigestMD5Mechanism();
                    SASLAuthentication.registerSASLMechanism(mechanism);
                    SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
                    SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");

                    connection.login(imei, imei);

                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendPacket(presence);

                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("XMPPClient", ex.toString());
                }

                return false;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // Unlike doLogin, this path hands the connection to MyApplication only here, on
                // the main thread, once login has succeeded.
                if (!success) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createNewAccount();
                        }
                    }, 2000);
                } else {
                    setXMPPConnection(connection);
                }
            }
        }.execute();
    }
}
