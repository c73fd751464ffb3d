/*
 * Keeps one process-wide XMPP chat session and a shared Volley request queue, and turns incoming
 * chat stanzas into stored messages, listener callbacks and status-bar notifications. onCreate
 * picks the device identifier, which createNewAccount and doLogin use as both XMPP username and
 * password. Whenever one of them succeeds, setXmppConnection stores the connection and attaches
 * the chat listener. Each incoming body is classified off the main thread and then stored, with
 * getProfile fetching unknown senders before the notification is shown. Outgoing messages go
 * through sendMsg, which can follow a successful send with an HTTP push request.
 */
package com.veltenor;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.LruBitmapCache;
import com.veltenor.helper.NearbyHelper;

import io.fabric.sdk.android.Fabric;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.sasl.provided.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.dns.HostAddress;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.search.ReportedData;
import org.jivesoftware.smackx.search.UserSearchManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jxmpp.util.XmppStringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.veltenor.helper.ExceptionHandler.appendLog;

public class MyApplication extends Application {

	/**
	 * Default Volley tag; addToRequestQueue falls back to it when no tag or an empty tag is given.
	 */
	public static final String TAG = AppController.class.getSimpleName();
	/**
	 * Used as both the notification id and the PendingIntent request code by the two display
	 * methods, so each notification replaces the previous one.
	 */
	public static int NOTIFICATION_ID = 108;
	/**
	 * Set in onCreate on both branches, so getInstance returns null only before the application
	 * has been created.
	 */
	private static MyApplication mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private XMPPTCPConnection connection;
	private Handler handler;
	/**
	 * Single receiver for incoming-message callbacks; null means messages are stored and notified
	 * without a callback.
	 */
	private MessageListener messageListener;
	/**
	 * Used as the XMPP account name and password in createNewAccount and doLogin.
	 */
	private String imei;
	private MainActivity activity;
	/**
	 * Set on the first hater message and never cleared in this class, so afterwards every verify
	 * or hater message also fires an empty listener callback.
	 */
	private Boolean hater = false;
	/**
	 * Local part of the peer whose chat is open; incoming messages from that peer skip the
	 * status-bar notification, and the empty string means none is open.
	 */
	private String currentuser = "";
	@Override
	public void onCreate() {
		super.onCreate();

		Fabric.with(this, new Crashlytics());

		// Once the stored flag is set, later starts read the identifier from the stored user id
		// instead of asking the telephony service again.
		Appprefence appprefence = new Appprefence(getApplicationContext());
		if (appprefence.issetimei()) {
			imei = appprefence.getuserid();
			handler = new Handler();
			mInstance = this;
		}
		else {
			try {

				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// Can throw when the phone-state permission is not granted; the catch then falls
				// back to the stored user id.
				imei = tm.getDeviceId();
				// The flag is true only when the device returned no id, so the next start reads
				// the stored user id, while imei stays null for the rest of this run.
				appprefence.setimei(imei == null);

			}
			catch (Exception e) {

				e.printStackTrace();
				appendLog(e);
				appprefence.setimei(true);
				imei = appprefence.getuserid();

			}
			handler = new Handler();
			mInstance = this;
		}



	}
	public void setMainActivity(MainActivity main)
	{
		// Finishes the previously held activity so only one is kept; passing the same instance
		// again finishes it too.
		if(activity!=null)
		{
			activity.finish();
		}
		activity = main;
	}
	public MainActivity getActivity()
	{
		return activity;
	}
	public void setChatOpen(String isChatOpen)
	{
		currentuser = isChatOpen;
	}
	public boolean isAlreadyConnected()
	{
		// Same test as isConnected, except that exceptions from the connection are logged and
		// reported as not connected.
		try {
			if(connection!=null && connection.isConnected())
			{
				return true;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return false;
	}
	public boolean isConnected()
	{

		return connection != null && connection.isConnected();
	}

	public void setXmppConnection(XMPPTCPConnection connection) {
		this.connection = connection;
		// Each call adds another chat listener to that connection's ChatManager, so calling it
		// twice on one connection handles every message twice.
		setChatListener(connection);
	}

	public void setChatListener(XMPPConnection conn) {
		appendLog("in setChatListener()");
		if (conn != null) {
			try {
				appendLog("in setChatListener() in if");
				// The listener attaches a message listener to every chat, whether this side or the
				// peer opened it, so all incoming bodies pass through processMessage.
				ChatManager.getInstanceFor(conn).addChatListener(new ChatManagerListener() {
					@Override
					public void chatCreated(Chat chat, boolean createdLocally) {
						appendLog("in setChatListener() in chatCreated()");
						chat.addMessageListener(new ChatMessageListener() {

							@Override
							public void processMessage(Chat chat, final Message message) {
								appendLog("in setChatListener() in chatCreated() in processMessage() +" + message);
								// The verification flag is read per message, so a verification
								// started mid-session stops handling at once.
								final Appprefence appprefence = new Appprefence(getApplicationContext());
								if (appprefence.getAccountVerify()) {
									// in case of user account verification in progress, do not handle chat messages
									appendLog("Account needs verification");
								}
								else if (message.getBody() != null) {
									appendLog("in setChatListener() in chatCreated() in processMessage() in if" + message.getFrom());
									Log.d("Database", "message received in MyApplication");

									// The full sender address is kept and reduced to its local
									// part inside the task; that local part is the key for users
									// and chats.
									final String fromName = message.getFrom();
									new AsyncTask<Void, Void, Void>() {

										ChatMessageHelper chatMessageHelper;
										private boolean isVerify = false;
										@Override
										protected Void doInBackground(Void... params) {
											// Example: a sender of abc@host/res is stored as abc.
											String from = XmppStringUtils.parseLocalpart(fromName);
											String msg = message.getBody();
											JSONObject jsonObject = null;

											// The body is classified by plain substring tests on
											// its JSON text, tried in the order file, verify,
											// hater, with everything else treated as text.
											if (msg.contains("\"type\":\"file\"")) {


												try {


													// A file body such as
													// {"type":"file","url":"u","file_type":"image"} is
													// stored as message u of type image; if parsing
													// fails, the catch stores the raw body as text.
													jsonObject = new JSONObject(msg);
													chatMessageHelper = new ChatMessageHelper();
													chatMessageHelper.from = from;
													chatMessageHelper.to = getCurrentUser();
													chatMessageHelper.msg = jsonObject.getString("url");
													chatMessageHelper.sent = false;
													chatMessageHelper.read = false;
													chatMessageHelper.msg_time = getCurrentTime();
													chatMessageHelper.type = jsonObject.getString("file_type");

												}
												catch (JSONException e) {
													e.printStackTrace();
													chatMessageHelper = new ChatMessageHelper();
													chatMessageHelper.from = from;
													chatMessageHelper.to = getCurrentUser();
													chatMessageHelper.msg = message.getBody();
													chatMessageHelper.sent = false;
													chatMessageHelper.read = false;
													chatMessageHelper.msg_time = getCurrentTime();
													chatMessageHelper.type = "text";
												}
											}
											else if (msg.contains("\"type\":\"verify\"")) {
												// Verify bodies are only broadcast to the app and
												// never stored, which is why isVerify is set.
												isVerify = true;
												try {
													Intent intent = new Intent();
													intent.setAction("com.griltalk.verify_account");
													getApplicationContext().sendBroadcast(intent);

												}
												catch (Exception e) {
													e.printStackTrace();
												}
											}
											else if (msg.contains("\"type\":\"hater\"")) {
												try {

													// Hater messages also skip storage; the sender's
													// stored chat is deleted and the hater notification
													// shown from the background thread.
													isVerify = true;
													hater = true;
													displayhaterNotification();
													jsonObject = new JSONObject(msg);
													jsonObject.getString("imei");
													TableHelper tableHelper = new TableHelper();
													tableHelper.deleteChat(getApplicationContext(), from);
												}
												catch (JSONException e) {
													e.printStackTrace();
												}

											}

											else {

												chatMessageHelper = new ChatMessageHelper();
												chatMessageHelper.from = from;
												chatMessageHelper.to = getCurrentUser();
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
											if (!isVerify) {
												if(chatMessageHelper!=null) {
													TableHelper tableHelper = new TableHelper();
													chatMessageHelper.chatId = message.getStanzaId();
													// The stanza id is the duplicate key, so a
													// redelivered stanza is not inserted twice.
													if (!tableHelper.isAlreadyChatExist(getApplicationContext(), chatMessageHelper.chatId)) {
														tableHelper.insertChat(getBaseContext(), chatMessageHelper);
													}
													chatMessageHelper.chatId = message.getStanzaId();
													String from = XmppStringUtils.parseLocalpart(fromName);
													appendLog("in MyApplication() " + from);
													// Known senders are announced at once; unknown ones
													// go through getProfile, which stores the user
													// before announcing.
													if (tableHelper.isAlreadyInserted(getBaseContext(), from)) {
														if (messageListener != null)
															messageListener.msgReceived(getApplicationContext(), from, message.getBody());
														// No notification for the chat that is currently
														// open, as set by setChatOpen.
														if (!currentuser.equals(chatMessageHelper.from)) {
															displayNotification();
														}
													}
													else {
														Log.d("Database", "Call getProfile");
														getProfile(from, message.getBody(), chatMessageHelper);
													}
												}
											}
											else {
												// Hater messages reach the listener with empty
												// sender and body, telling it to refresh instead of
												// showing a message.
												if (hater) {
													if (messageListener != null)
														messageListener.msgReceived(getApplicationContext(), "", "");
												}

											}

										}
									}.execute();


								}
							}
						});
					}
				});

			}
			catch (Exception e) {
				e.printStackTrace();
				appendLog("Error in setChatListener()");
				appendLog(e);
			}
		}
		appendLog("out from setChatListener()");

	}

	/**
	 * Looks up the sender by its id over HTTP, saves any returned users and only then fires the
	 * listener and notification, so the UI finds the sender's profile stored.
	 */
	private void getProfile(final String imei, final String message, final ChatMessageHelper chatMessageHelper) {
		// The parameter imei shadows the field and holds the sender's id, not this device's.
		String url = "http://api.example/gtalk/user_imei.php?imei={imei}".replace("{imei}", imei);
		Log.d("URL", url);
		appendLog("in getProfile() " + imei);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try {
					appendLog(s);
					JSONObject jsonObject = new JSONObject(s);
					NearbyHelper nearbyHelper = new NearbyHelper();

					// A false result means the server has no account for that id.
					if (jsonObject.getBoolean("result")) {

						JSONArray jsonArray = jsonObject.getJSONArray("data");
						JSONObject userObject = null;
						// One NearbyHelper object is reused across rows, and every row is stored
						// under the sender's id as imei, so after the first insert the
						// isAlreadyInserted check skips the rest.
						for (int i = 0; i < jsonArray.length(); i++) {
							userObject = jsonArray.getJSONObject(i);
							nearbyHelper.id = userObject.getString("user_id");
							nearbyHelper.username = userObject.getString("name");
							nearbyHelper.imei = imei;
							nearbyHelper.userPhotos = userObject.getString("user_profile_pic");
							TableHelper tableHelper = new TableHelper();
							appendLog(userObject.toString());
							if (!tableHelper.isAlreadyInserted(getBaseContext(), nearbyHelper.imei)) {
								new TableHelper().insertUser(getApplicationContext(), nearbyHelper);
							}
						}

						if (messageListener != null)
							messageListener.msgReceived(getApplicationContext(), imei, message);
						if (!currentuser.equals(chatMessageHelper.from)) {
							displayNotification();
						}
					}
					else {
						// An unknown sender gets a verify message back, which its processMessage
						// turns into a verify broadcast.
						JSONObject obj = new JSONObject();

						obj.put("type", "verify");
						obj.put("msg", "Couldn't verify this account. This is likely because you registered you account with GrilTalk on a different phone.");
						String to = imei + "@im.example";
						// An empty userid makes sendMessage skip the push request.
						sendMsg(to, obj.toString(), "");
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			// Network errors are dropped, so the message stays stored without a callback or
			// notification.
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		});
		MyApplication.getInstance().addToRequestQueue(stringRequest, "get_profile");

	}

	/**
	 * Callback for new incoming messages; from is the sender's local id, and both arguments are
	 * empty for hater messages.
	 */
	public interface MessageListener {

		public void msgReceived(Context context, String from, String msg);

	}

	/**
	 * Sends one chat stanza on the shared connection in the background, then may request a push
	 * notification for the recipient.
	 */
	class sendMessage extends AsyncTask<Void, Void, Void> {

		private String to;
		private String msgText;
		private String userid;
		boolean result = false;

		public sendMessage(String to, String msgText, String userid) {

			this.to = to;
			this.msgText = msgText;
			this.userid = userid;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// Uses the connection field as it is at run time, so a later createNewAccount or
				// doLogin swaps the target connection.
				Message message = new Message(to, Message.Type.chat);
				Log.d("msg", msgText);
				message.setBody(msgText);
				connection.sendPacket(message);
				// Only reached when sendPacket returned without throwing, so the push step runs
				// only after a successful send.
				result = true;

			}
			catch (SmackException.NotConnectedException e) {
				e.printStackTrace();

			}
			catch (Exception ex) {
				ex.printStackTrace();

			}

			return null;

		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// An empty or blank userid disables the push, as sendMsg calls with "" do for verify
			// messages.
			if (result && userid.trim().length() != 0) {
				try {


					if (msgText.contains("\"type\":\"file\"")) {

						// file message
						try {
							JSONObject jsonObject = new JSONObject(msgText);
							// Example: a file_type of video pushes the text You have received one
							// video, with video also passed as the file type.
							String message = "You have received one " + jsonObject.getString("file_type");
							sendPushNotificationToIOSUser(userid, message, jsonObject.getString("file_type"));
						}
						catch (JSONException e) {
						}
					}
					else {
						// Plain messages push the whole body text with type message.
						sendPushNotificationToIOSUser(userid, msgText, "message");
					}
				}
				catch (Exception ex) {
				}
			}

		}
	}

	public void showShortCutNotification(int count) {

		// Removes the launcher badge before setting the new count.
		ShortcutBadger.with(getApplicationContext()).remove();
		ShortcutBadger.with(getApplicationContext())
				.count(count);

	}

	/**
	 * Rebuilds the whole notification from all unread messages on each call instead of appending
	 * the latest one.
	 */
	protected void displayNotification() {

		Log.i("Start", "notification");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		mBuilder.setAutoCancel(true);

		// Sets the flag on the builder's notification as well as through setAutoCancel.
		mBuilder.getNotification().flags = Notification.FLAG_AUTO_CANCEL;

		mBuilder.setContentTitle("GirlTalk");
		mBuilder.setContentText("You've received new message.");
		mBuilder.setTicker("New Message Alert!");
		mBuilder.setSmallIcon(R.drawable.application_logo);

		mBuilder.setDefaults(Notification.DEFAULT_ALL);        // requires VIBRATE permission

		// The unread count drives the notification number, the launcher badge and the number of
		// inbox lines.
		final ArrayList<ChatMessageHelper> chatMessageHelper = new TableHelper().getUnReadMessages(getApplicationContext());
		mBuilder.setNumber(chatMessageHelper.size());
		showShortCutNotification(chatMessageHelper.size());
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

		String[] event = new String[chatMessageHelper.size()];
		String msg = "";
		for (int i = 0; i < chatMessageHelper.size(); i++) {
			ChatMessageHelper helper = chatMessageHelper.get(i);
			String from = helper.from;
			ArrayList<NearbyHelper> nearbyHelperArrayList = new TableHelper().getUser(getApplicationContext(), from);
			// Replaces the sender id with the stored user name; with several matches the last one
			// wins, and with none the raw id stays.
			for (NearbyHelper nearbyHelper1 : nearbyHelperArrayList)
				from = nearbyHelper1.username;

			// Only text, video and image produce a line; any other type leaves that entry unset.
			if (helper.type.equals("text")) {
				event[i] = from + " -- " + helper.msg;
			}
			else if (helper.type.equals("video")) {

				event[i] = from + " --  sent one video";

			}
			else if (helper.type.equals("image")) {
				event[i] = from + " --  sent one Image";
			}
			msg += event[i];
		}
		Log.d("Notification", msg);
		inboxStyle.setBigContentTitle("Girl Talk:");
		for (int i = 0; i < event.length; i++) {
			inboxStyle.addLine(event[i]);

		}

		mBuilder.setStyle(inboxStyle);

        /* Creates an explicit intent for an Activity in your app */
		Intent resultIntent = new Intent(this, MainActivity.class);
		// Tells MainActivity to open on messages when the notification is tapped.
		resultIntent.putExtra("start", "msg");
		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Same channel, id and request code as displayNotification, so it replaces any pending message
	 * notification; this intent carries no start extra.
	 */
	protected void displayhaterNotification() {

		Log.i("Start", "notification");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

		mBuilder.setAutoCancel(true);

		mBuilder.getNotification().flags = Notification.FLAG_AUTO_CANCEL;

		mBuilder.setContentTitle("GirlTalk");
		mBuilder.setContentText("You're a hater");
		mBuilder.setSmallIcon(R.drawable.application_logo);

		mBuilder.setDefaults(Notification.DEFAULT_ALL);        // requires VIBRATE permission

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		inboxStyle.setBigContentTitle("Girl Talk:");

		Intent resultIntent = new Intent(this, MainActivity.class);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	/**
	 * Accept-all mode makes the roster accept incoming subscription requests automatically; the
	 * entry and subscribe presence then ask the peer for a mutual subscription.
	 */
	public static void addfriend(XMPPTCPConnection connection, String username, String name) {

		try {
			Roster roster = Roster.getInstanceFor(connection);
			roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
			// Roster ids are local parts, so the server domain is appended to form the address.
			roster.createEntry(username + "@im.example", name, null);
			Presence presence = new Presence(Presence.Type.subscribe);
			presence.setTo(username + "@im.example");
			connection.sendPacket(presence);

		}
		catch (SmackException.NotLoggedInException e) {
			e.printStackTrace();
		}
		catch (SmackException.NoResponseException e) {
			e.printStackTrace();
		}
		catch (XMPPException.XMPPErrorException e) {
			e.printStackTrace();
		}
		catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a roster set IQ with a remove item, asking the server to drop the entry; only
	 * not-connected errors are caught, and they are just printed.
	 */
	public static void unFriend(XMPPTCPConnection connection, String jabberid) {
		try {

			RosterPacket rosterPacket = new RosterPacket();

			rosterPacket.setType(IQ.Type.set);

			RosterPacket.Item entry = new RosterPacket.Item(jabberid + "@im.example",null);
			entry.setItemType(RosterPacket.ItemType.remove);
			rosterPacket.addRosterItem(entry);

			connection.sendPacket(rosterPacket);



		}
		catch (SmackException.NotConnectedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Connects, creates the account once, logs in and announces presence, retrying every 8000 ms
	 * until it succeeds, then hands the connection to setXmppConnection.
	 */
	public void createNewAccount() {

		final Appprefence appprefence = new Appprefence(getApplicationContext());
		// Re-reads the identifier so a stored user id set after onCreate is used for the account.
		if (appprefence.issetimei()) {
			imei = appprefence.getuserid();
		}

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				appendLog("createNewAccount() in doInBackground()");
				Boolean success;
				XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder()
						.setServiceName("im.example")
						.setHost("im.example")
						.setPort(5222)
						.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
						.build();
				// Disconnects any previous connection before replacing the field, so only one
				// connection is active.
				if (connection != null) connection.disconnect();
				connection = new XMPPTCPConnection(conf);
				appendLog("Create Connection Object");
				try {
					connection.connect();
					appendLog("After connection.connect()" + "+Imei=" + imei);
					final Appprefence appPreference = new Appprefence(getApplicationContext());
					// Registration is attempted only until the stored flag says an account exists.
					if (!appPreference.getAccountCreateion()) {
						try {
							AccountManager accountManager = AccountManager.getInstance(connection);
							appendLog("after AccountManager.getInstance()");
							HashMap<String, String> attList = new HashMap<>();
							attList.put("username", imei);
							attList.put("password", imei);
							accountManager.createAccount(imei, imei, attList);
							appendLog(" after accountManager.createAccount");
							appPreference.setAccountCreation(true);
						}
						catch (SmackException.NoResponseException e) {
							e.printStackTrace();
							appendLog("Ex in CreateNewAccount()");
							appendLog(e);
						}
						catch (XMPPException.XMPPErrorException e) {
							e.printStackTrace();
							appendLog("Ex in CreateNewAccount()");
							appPreference.setAccountCreation(true);
							appendLog(e);
						}
						catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
							appendLog("Ex in CreateNewAccount()");
							appendLog(e);
						}
						catch (Exception e) {
							e.printStackTrace();
							appendLog("Ex in CreateNewAccount()");
							appendLog(e);
						}

					}
					// SASL mechanisms are adjusted before login so they apply to this attempt;
					// login runs even if registration failed, and failures land in the catches
					// below.
					SASLAuthentication.registerSASLMechanism(new SASLDigestMD5Mechanism());
					SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
					SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
					appendLog("before connection.login()");
					connection.login(imei, imei);
					appendLog("after connection.login()");
					success = true;
					try {
						Date dateObj = new Date();
						String newDateStr = new SimpleDateFormat("MMMM dd, yyyy").format(dateObj);
						appendLog("date" + newDateStr);

					}
					catch (Exception e) {
						e.printStackTrace();
					}
					Presence presence = new Presence(Presence.Type.available);
					connection.sendPacket(presence);
					appendLog("after  connection.sendPacket()");

					// A differing stored older identifier gets a verify message, telling that
					// account's device it is no longer the registered one.
					if (appprefence.getoldimei().trim().length() != 0) {
						if (!appprefence.getoldimei().equals(imei)) {
							// notify old IMEI about new registration

							JSONObject obj = new JSONObject();
							obj.put("type", "verify");
							obj.put("msg", "Couldn't verify this account. This is likely because you registered you account with GrilTalk on a different phone.");
							String to = appprefence.getoldimei() + "@im.example";
							sendMsg(to, obj.toString(), "");
						}
					}

				}
				catch (SmackException.ConnectionException ex) {

					ex.printStackTrace();
					appendLog("Ex in CreateNewAccount - login()");

					Collection<HostAddress> collection = ex.getFailedAddresses();
					Iterator<HostAddress> addressIterator = collection.iterator();
					while (addressIterator.hasNext()) {

						HostAddress address = addressIterator.next();

						appendLog("Error MSG " + address.getErrorMessage());

					}

					appendLog(ex);
					success = false;
					Log.e("XMPPClient", ex.toString());
				}
				catch (SmackException.AlreadyLoggedInException e) {
					appendLog("already logged in" + e);
					success = false;
				}
				catch (SmackException.NoResponseException e) {
					appendLog("no response" + e);
					success = false;
				}
				catch (Exception ex) {
					ex.printStackTrace();
					appendLog("Ex in CreateNewAccount - login()");
					appendLog(ex);
					success = false;
					Log.e("XMPPClient", ex.toString());
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (!success) {
					appendLog("Retry in createNewAccount()");
					// Retries without limit, every 8 seconds, on the handler created in onCreate.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							createNewAccount();
						}
					}, 8000);
				}
				else {
					appendLog("go for setXMPPConnection()");
					// On success the connection gets the chat listener; a failed run leaves the
					// field holding the unconnected object.
					setXmppConnection(connection);
				}
			}
		}.execute();
	}

	public void setMessageListener(MessageListener msg) {
		appendLog("in MyApplication setMessageListener()");
		messageListener = msg;
	}


	public String getCurrentTime() {
		// Twelve-hour clock with an AM/PM marker in the default locale, for example 14:05 becomes
		// 02:05 PM.
		DateFormat dateFormat = new SimpleDateFormat("hh:mm a");
		String time = dateFormat.format(new Date());
		return time;
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// False when there is no active network as well as when one exists but is not connected.
		return netInfo != null && netInfo.isConnected();
	}

	public void sendMsg(String to, String msg, String userid) {
		// Returns at once; sending and any push run on an AsyncTask.
		new sendMessage(to, msg, userid).execute();
	}

	public void sendPushNotificationToIOSUser(String userid, String msg, String filetype) {
		Appprefence appprefence = new Appprefence(getApplicationContext());
		// Each value is URL-encoded before it replaces its placeholder, so spaces become + and &
		// cannot split the query.
		String url = "http://api.example/gtalk/push.php?userid={userid}&from={from}&message={message}&filetype={filetype}".replace("{userid}", URLEncoder.encode(userid));
		url = url.replace("{from}", URLEncoder.encode(appprefence.getuserid()));
		url = url.replace("{message}", URLEncoder.encode(msg));
		url = url.replace("{filetype}", URLEncoder.encode(filetype));
		// Responses and errors are ignored; the push is sent once with no outcome reported.
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		});
		MyApplication.getInstance().addToRequestQueue(stringRequest, "addlatlong");
	}

	/**
	 * Logs in with the existing account without registering or retrying; on failure the field
	 * keeps the new unconnected object and no listener is attached.
	 */
	public void doLogin() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean success;

				XMPPTCPConnectionConfiguration conf = XMPPTCPConnectionConfiguration.builder().setServiceName("im.example")
						.setHost("im.example")
						.setPort(5222)
						.setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
						.build();
				if (connection != null) connection.disconnect();
				connection = new XMPPTCPConnection(conf);
				try {
					connection.connect();

					SASLAuthentication.registerSASLMechanism(new SASLDigestMD5Mechanism());
					SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
					SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
					connection.login(imei, imei);
					success = true;

					Presence presence = new Presence(Presence.Type.available);
					connection.sendPacket(presence);
				}
				catch (Exception ex) {
					ex.printStackTrace();
					Log.e("XMPPClient", ex.toString());
					success = false;
				}
				return success;
			}

			@Override
			protected void onPostExecute(Boolean success) {
				super.onPostExecute(success);
				if (success)
					setXmppConnection(connection);
			}
		}.execute();

	}

	/**
	 * Prints the roster, then runs a server-side user search on the search subdomain; returns true
	 * when any row comes back, and search errors propagate to the caller.
	 */
	public boolean checkIfUserExist(String userName) throws Exception {
		Roster roster = Roster.getInstanceFor(connection);
		Collection<RosterEntry> entries = roster.getEntries();
		for (RosterEntry entry : entries) {
			System.out.println("roster " + entry.getUser() + " -- " + entry.getName());
		}
		System.out.println("roster.contains(username) == " + roster.contains(userName));
		// Needs a connected, logged-in connection; the search service answers with a form that is
		// filled in below.
		UserSearchManager search = new UserSearchManager(connection);
		// getting a Form for searching.
		Form searchForm = search.getSearchForm(connection.getServiceName());
		// create a submission
		Form answerForm = searchForm.createAnswerForm();
		// add question
		answerForm.setAnswer("Username", true);
		// search for the given user name
		answerForm.setAnswer("search", userName);
		// Gets the search results
		ReportedData data = search.getSearchResults(answerForm, "search." + connection.getServiceName());
		// Any row counts as a match; the jid values are only printed.
		if (!data.getRows().isEmpty()) {
			for (ReportedData.Row row : data.getRows()) {
				Iterator<String> values = row.getValues("jid").iterator();
				if (values.hasNext()) {
					String user = values.next().toString();
					System.out.println("Val" + user);
				}
			}
			return true;

		}
		return false;
	}

	public XMPPTCPConnection getXMPPConnection() {
		return connection;
	}

	public String getCurrentUser() {
		try {
			// Takes the text before @, for example abc from abc@host/res; a null connection or
			// user, or an address without @, makes it throw and the catch returns "".
			String jabberid = connection.getUser();
			String from = jabberid.substring(0, jabberid.indexOf("@"));
			return from;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return "";
		}

	}

	/**
	 * Returns the instance stored in onCreate; other classes reach the request queue and
	 * connection through it.
	 */
	public static synchronized MyApplication getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		// Created on first use with the application context, so it lives as long as the process.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		// Called first so mRequestQueue is non-null when the loader is built.
		getRequestQueue();
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// Timeout 5 * 60000 = 300000 ms with zero retries and backoff 1.0, so each request is
		// tried once and waits up to five minutes.
		req.setRetryPolicy(new DefaultRetryPolicy(5 * 60000, 0, 1.0f));
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		// Unlike the tagged overload, this one keeps the request's own retry policy.
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Before the queue exists there is nothing to cancel, so the call does nothing.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}


}
