/*
 * Drives the app end to end under Robolectric while a Smack XMPP client plays the other user's
 * device: it makes an in-band chat account, sends chat stanzas to the app's user and collects what
 * the app sends back. Most tests sign a new user up through AppTestBase and start ChatService so
 * the app logs in to the chat server. They then step through the home grid, the Messages list and
 * the chat screen, running the main looper until stored messages, notifications, push requests or
 * view changes appear. Every client connection a test opens is kept in a list and disconnected
 * after the test.
 */
package com.veltenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.veltenor.fragment.Fragment_Chat;
import com.veltenor.fragment.Fragment_Login;
import com.veltenor.fragment.Fragment_features;
import com.veltenor.fragment.Fragment_nearby;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.FriendHelper;
import com.veltenor.helper.NearbyHelper;
import com.veltenor.service.ChatService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat over XMPP between the app's user and another user, whose device the test plays with Smack. */
public class ChatTest extends AppTestBase {

    private final List<XMPPTCPConnection> opened = new ArrayList<>();

    @After
    public void disconnect() {
        for (XMPPTCPConnection c : opened) c.disconnect();
    }

    private static MyApplication app() {
        // The running application is the app's MyApplication, so the cast reaches its chat
        // connection.
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs a new user up and creates the ChatService the home starts, as the system would; returns the chat id. */
    private String signUpAndChat(String name) {
        // signUp returns only once the home screen shows, so the ChatService started next has a
        // registered user to log in as.
        signUp(name);
        connectChat();
        // Device.send uses this id as the local part of the recipient address, so the stored user
        // id doubles as the chat id.
        return new Appprefence(app()).getuserid();
    }

    /** Another user's device: their chat account made in-band, logged in with PLAIN. */
    private class Device {
        final String id;
        final XMPPTCPConnection c;
        final PacketCollector inbox;

        Device(String id) throws Exception {
            this.id = id;
            // SASLAuthentication's blacklist is static, so removing these two mechanisms leaves
            // PLAIN for every later Smack login in the process.
            SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
            SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
            c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("im.example")
                    .setHost("im.example").setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
            // Recorded before connect, so a connection whose connect or login fails is still
            // closed by the @After.
            opened.add(c);
            c.connect();
            try {
                // The password is the id itself, which the login below relies on; an
                // XMPPErrorException here means the account already exists, and login proceeds.
                AccountManager.getInstance(c).createAccount(id, id);
            } catch (XMPPException.XMPPErrorException e) {
                // made before a restart of the backend, which counts user ids from 1 again
            }
            c.login(id, id);
            // Made after login, so only Message stanzas from then on are queued; stored offline
            // messages can still arrive, which receive skips.
            inbox = c.createPacketCollector(new StanzaTypeFilter(Message.class));
        }

        void send(String to, String body) throws Exception {
            // Type.chat with the bare address of the chat domain, as a phone client would send a
            // one-to-one message.
            Message m = new Message(to + "@im.example", Message.Type.chat);
            m.setBody(body);
            c.sendStanza(m);
        }

        /** The body of the next message that reaches this device, not one kept offline from an earlier run. */
        String receive() {
            Message[] got = new Message[1];
            // pollResult gives null on an empty queue, so the condition fails and waitFor idles
            // and retries; a polled stanza without a body, or carrying a delay extension, is
            // dropped and the next one is tried. The one-slot array lets the lambda hand the match
            // back.
            waitFor("a message to " + id, () -> (got[0] = inbox.pollResult()) != null && got[0].getBody() != null
                    && got[0].getExtension("delay", "urn:xmpp:delay") == null);
            // Reads the slot waitFor filled; waitFor fails the test on timeout, so the slot is set
            // here.
            return got[0].getBody();
        }
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static int notifications() {
        // The shadow manager's count of notifications currently posted by the app.
        return shadowOf(notificationManager()).size();
    }

    /** Messages, from the home. */
    private ListView openMessages() {
        ((GridView) screen().getView().findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // Runs the posted fragment transaction so the screen has switched before it is checked.
        idle();
        assertTrue(screen() instanceof Fragment_nearby);
        return screen().getView().findViewById(R.id.listView);
    }

    /** The chat of the first conversation in Messages. */
    private ListView openChat(ListView conversations) {
        // The row is built from the adapter instead of taken from the list's children, so the
        // click works whether or not the list has been laid out.
        conversations.performItemClick(conversations.getAdapter().getView(0, null, conversations), 0, 0);
        idle();
        assertTrue(screen() instanceof Fragment_Chat);
        return screen().getView().findViewById(R.id.listMessages);
    }

    /** Chooses an item of the newest popup menu. */
    private static void choose(int item) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Invokes the listener the app set on the menu, as a tap on the item would, then runs what
        // it posts.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(item));
        idle();
    }

    /** Another user texts me; their profile opens from the chat with them. */
    private Device openProfileOfSender(String me, String name) throws Exception {
        Device other = new Device(otherUser(name));
        other.send(me, "hi");
        // Waits until the app has stored the text, so Messages lists the conversation before it is
        // opened.
        stored(other, 1);
        openChat(openMessages());
        // The profile button belongs to the activity's own views, not the chat fragment's, hence
        // the lookup on the controller's activity.
        controller.get().findViewById(R.id.userprofile).performClick();
        idle();
        return other;
    }

    private void stored(Device from, int count) {
        // Requires an exact size, so the same wait serves growth (1, 31) and deletions down to 0.
        waitFor(count + " messages with " + from.id, () -> new TableHelper().getHistory(app(), from.id).size() == count);
    }

    @Test
    public void aTextReachesTheOtherUsersStoreAndOpenChat() throws Exception {
        String me = signUpAndChat("Ann");
        Device bob = new Device(otherUser("Bob"));
        bob.send(me, "hello Ann");
        TableHelper store = new TableHelper();
        // The unread count of 1 is checked before the chat is opened, since opening it may mark
        // the text read.
        waitFor("Bob's text stored, unread", () -> store.countUnReadMessages(app(), bob.id) == 1);
        waitFor("a notification", () -> notifications() == 1);

        // Messages lists the conversation with its last message and unread count
        ListView list = openMessages();
        // The adapter's items are NearbyHelper rows carrying the sender's name, last message and
        // unread count.
        NearbyHelper row = (NearbyHelper) list.getAdapter().getItem(0);
        assertEquals("Bob", row.username);
        assertEquals("hello Ann", row.chatMessageHelper.msg);
        assertEquals(1, row.unReadMessages);

        // a click opens the chat, which shows the text; Ann answers, and a push announces it
        ListView messages = openChat(list);
        assertEquals(1, messages.getAdapter().getCount());
        // Registered before the send, so only requests made from now on are recorded.
        List<String> urls = requested();
        ((EditText) screen().getView().findViewById(R.id.sendText)).setText("hi Bob");
        screen().getView().findViewById(R.id.send).performClick();
        assertEquals("hi Bob", bob.receive());
        // Two entries: the received text and the answer just sent.
        assertEquals(2, store.getHistory(app(), bob.id).size());
        // The push request is sent apart from the chat stanza, so it is waited for rather than
        // checked at once.
        waitFor("the push", () -> urls.stream().anyMatch(url -> url.contains("push.php")));

        // Bob's next text shows in the open chat
        bob.send(me, "how are you");
        // Three rows: the first text, the answer and this new text.
        waitFor("the text in the open chat", () -> messages.getAdapter().getCount() == 3);

        // with the chat connection lost, a text that can't go out is announced by no push
        app().getXMPPConnection().disconnect();
        ((EditText) screen().getView().findViewById(R.id.sendText)).setText("are you there?");
        screen().getView().findViewById(R.id.send).performClick();
        // The unsent text still appears in the open chat as a fourth row.
        waitFor("the text in the open chat", () -> messages.getAdapter().getCount() == 4);
        // Runs the looper for two seconds so a late push request would be recorded before the
        // count below.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(50)) idle();
        // Still the single push from the first answer: the send that could not go out added none.
        assertEquals(1, urls.stream().filter(url -> url.contains("push.php")).count());

        // back in Messages, a long press on the conversation offers its menu and leaves the chat closed
        controller.get().onBack();
        idle();
        controller.windowFocusChanged(true); // the shown activity's window has focus, as on a device
        ListView conversations = screen().getView().findViewById(R.id.listView);
        View first = conversations.getChildAt(0);
        // The centre of the first row in the list's coordinates, where the finger goes down.
        int x = first.getWidth() / 2, y = first.getTop() + first.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        conversations.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the clock past tap timeout plus long-press timeout, with 100 ms to spare, so
        // the long-press callback the list posted fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        assertTrue(shadowOf(ShadowPopupMenu.getLatestPopupMenu()).isShowing());
        // The up event keeps the down time t; coming after the long press, it must not count as a
        // tap that opens the chat.
        conversations.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(screen() instanceof Fragment_nearby);
    }

    @Test
    public void aFailedChatLoginClosesItsConnectionBeforeItTriesAgain() {
        signUp("Ivy");
        // the app made the chat account before, but the chat server no longer has it: every login fails
        new Appprefence(app()).setAccountCreation(true);
        // Robolectric only records startService, so the service is created directly, as the system
        // would.
        Robolectric.buildService(ChatService.class).create();
        XMPPTCPConnection[] first = new XMPPTCPConnection[1];
        // Captures the first connection once it is connected, to compare with later ones.
        waitFor("the first try", () -> (first[0] = app().getXMPPConnection()) != null && first[0].isConnected());
        waitFor("the next try", () -> {
            // Each poll advances the looper clock eight seconds so a retry scheduled with a delay
            // gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            // A retry installs a new connection object in the application, ending the wait.
            return app().getXMPPConnection() != first[0];
        });
        // The first connection must be closed by the time the retry replaced it.
        assertFalse(first[0].isConnected());
    }

    @Test
    public void anImageAndAVideoArriveAsFileMessagesWhoseUrlsServeTheFiles() throws Exception {
        String me = signUpAndChat("Cara");
        Device dan = new Device(otherUser("Dan"));
        dan.send(me, "hi");
        stored(dan, 1);
        openChat(openMessages());
        for (String type : new String[]{"image", "video"}) {
            // the menu asks the camera for a file; the camera writes it
            screen().getView().findViewById(R.id.options).performClick();
            // Item 0 of the options menu is image, item 1 is video; the request codes checked next
            // are 1 and 3.
            choose(type.equals("image") ? 0 : 1);
            ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
            assertEquals(type.equals("image") ? 1 : 3, asked.requestCode);
            Intent camera = asked.intent;
            byte[] content = ("content of the " + type).getBytes();
            // The file named by the request's EXTRA_OUTPUT uri, resolved through the media store
            // provider, is where the camera's bytes go.
            try (OutputStream out = cameraOutput(camera)) {
                out.write(content);
            }
            // Delivers the camera's result to the activity, which uploads the file and sends a
            // file message to the other device.
            shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);

            // The chat body is JSON with type, file_type and the uploaded file's url.
            JSONObject message = new JSONObject(dan.receive());
            assertEquals("file", message.getString("type"));
            assertEquals(type, message.getString("file_type"));
            // Downloading the url must give back exactly the bytes the camera wrote.
            try (InputStream in = new URL(message.getString("url")).openStream()) {
                assertArrayEquals(content, in.readAllBytes());
            }
            // the same message to the app is stored as a file message
            dan.send(me, message.toString());
            waitFor("the received " + type, () -> {
                ChatMessageHelper last = new TableHelper().getlastmessage(app(), dan.id);
                // The newest stored message must be a received one of this type whose text is the
                // url.
                return !last.sent && type.equals(last.type) && last.msg.equals(message.getString("url"));
            });
        }

        // a video whose file the server no longer has: its download fails, the message keeps its url to try again
        String gone = "http://files.example/gtalk/chat/gone" + System.nanoTime() + ".3gp";
        dan.send(me, new JSONObject().put("type", "file").put("file_type", "video").put("url", gone).toString());
        ListView messages = screen().getView().findViewById(R.id.listMessages);
        // A one-slot array lets the lambda report which adapter position holds the video.
        int[] at = {-1};
        waitFor("the video in the chat", () -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++)
                if (gone.equals(((ChatMessageHelper) messages.getAdapter().getItem(i)).msg)) at[0] = i;
            return at[0] >= 0;
        });
        // The row is built from the adapter so its download button and progress view can be driven
        // directly.
        View row = messages.getAdapter().getView(at[0], null, messages);
        row.findViewById(R.id.chatDownload).performClick();
        // The progress view shows as soon as the download starts.
        assertEquals(View.VISIBLE, row.findViewById(R.id.donut_progress).getVisibility());
        waitFor("the download's end", () -> row.findViewById(R.id.donut_progress).getVisibility() == View.GONE);
        // After the failed download the progress view goes away and the download button comes
        // back.
        assertEquals(View.VISIBLE, row.findViewById(R.id.chatDownload).getVisibility());
        // The stored message still holds the url, not a local path, so the download can be tried
        // again.
        assertEquals(gone, new TableHelper().getlastmessage(app(), dan.id).msg);

        // a received picture shows in its row once loaded
        String file = new JSONObject(upload("chat_master.php?type=image", "file", DiscoverTest.png()))
                .getJSONObject("data").getString("file");
        String picture = "http://files.example/gtalk/chat/" + file;
        dan.send(me, new JSONObject().put("type", "file").put("file_type", "image").put("url", picture).toString());
        ChatMessageHelper[] shown = new ChatMessageHelper[1];
        waitFor("the picture in the chat", () -> {
            for (int i = 0; i < messages.getAdapter().getCount(); i++)
                if (picture.equals(((ChatMessageHelper) messages.getAdapter().getItem(i)).msg))
                    shown[0] = (ChatMessageHelper) messages.getAdapter().getItem(i);
            return shown[0] != null;
        });
        // Only laid-out children are searched: a row is tagged with its message item, and compared
        // by identity.
        waitFor("the picture loaded", () -> {
            for (int i = 0; i < messages.getChildCount(); i++)
                if (messages.getChildAt(i).getTag() == shown[0])
                    return ((ImageView) messages.getChildAt(i).findViewById(R.id.chatImage)).getDrawable() instanceof BitmapDrawable;
            return false;
        });
    }

    @Test
    public void olderMessagesLoadOnScrollAndMessagesOrConversationsAreDeleted() throws Exception {
        String me = signUpAndChat("Hal");
        Device ida = new Device(otherUser("Ida"));
        // 31 texts, one more than the first page the chat shows.
        for (int i = 0; i < 31; i++) ida.send(me, "m" + i);
        stored(ida, 31);
        ListView messages = openChat(openMessages());
        assertEquals(30, messages.getAdapter().getCount());
        // Scrolling to the top loads the older message, growing the adapter from 30 to 31.
        messages.setSelection(0);
        idle();
        assertEquals(31, messages.getAdapter().getCount());
        messages.getChildAt(0).performLongClick();
        // Item 0 of the message's menu deletes it from the store and from the chat.
        choose(0);
        stored(ida, 30);
        assertEquals(30, messages.getAdapter().getCount());

        // back in Messages: clear the conversation
        controller.get().onBack();
        idle();
        ListView list = screen().getView().findViewById(R.id.listView);
        // The long-click listener is called directly with a row built from the adapter, as a long
        // press on the first conversation would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        // Item 0 of the conversation menu clears all its messages.
        choose(0);
        stored(ida, 0);

        // a text sent in the emptied chat shows once, and its Delete removes it from the store
        ListView emptied = openChat(list);
        EditText text = screen().getView().findViewById(R.id.sendText);
        View send = screen().getView().findViewById(R.id.send);
        text.setText("still there?");
        send.performClick();
        idle();
        // The text sent in the emptied chat is shown once, not duplicated.
        assertEquals(1, emptied.getAdapter().getCount());
        emptied.getChildAt(0).performLongClick();
        choose(0);
        // Deleting the sent text leaves the store empty.
        stored(ida, 0);
        text.setText("bye");
        // This last text is stored, so the friend removal below must also delete it for the store
        // to reach 0.
        send.performClick();

        // back in Messages: remove the friend
        controller.get().onBack();
        idle();
        ListView conversations = screen().getView().findViewById(R.id.listView);
        conversations.getOnItemLongClickListener().onItemLongClick(conversations,
                conversations.getAdapter().getView(0, null, conversations), 0, 0);
        // Item 1 of the conversation menu removes the friend along with the conversation.
        choose(1);
        stored(ida, 0);
        assertEquals(0, conversations.getAdapter().getCount());
        // The user's row is gone from the app's store too, not only from the list.
        assertFalse(new TableHelper().isAlreadyInserted(app(), ida.id));
    }

    @Test
    public void blockingSendsAHaterMessageAndAHaterMessageDeletesTheChat() throws Exception {
        String me = signUpAndChat("Eve");
        Device fay = openProfileOfSender(me, "Fay");
        Button block = screen().getView().findViewById(R.id.add_to_block);
        // The button text is set once the profile has loaded, so clicking before that could act on
        // an empty profile.
        waitFor("the profile", () -> "Add to Haters".equals(block.getText().toString()));
        block.performClick();
        // The hater message names the blocker in from and the blocked user in imei.
        JSONObject hater = new JSONObject(fay.receive());
        assertEquals("hater", hater.getString("type"));
        assertEquals(me, hater.getString("from"));
        assertEquals(fay.id, hater.getString("imei"));

        // Fay blocks Eve in turn: Eve's chat with her goes and a notification tells
        hater.put("imei", me).put("from", fay.id);
        fay.send(me, hater.toString());
        // The chat with the blocker is deleted from the store.
        stored(fay, 0);
        waitFor("the notification", () -> notifications() == 1 && "You're a hater".equals(
                shadowOf(shadowOf(notificationManager()).getAllNotifications().get(0)).getContentText().toString()));
    }

    @Test
    public void aChatOpenedFromAProfileAddsTheUserToTheFriendList() throws Exception {
        String me = signUpAndChat("Hal");
        Device ida = openProfileOfSender(me, "Ida");
        // The user name is filled in once the profile has loaded, which the chat button below
        // depends on.
        waitFor("the profile", () -> ((TextView) screen().getView().findViewById(R.id.txtusername)).getText().length() > 0);
        controller.get().findViewById(R.id.img_chat).performClick();
        idle();
        assertTrue(screen() instanceof Fragment_Chat);

        // Switches back to the home screen without Back, with the chat just opened behind it.
        controller.get().setFragmentVisible(new Fragment_features(), "features");
        idle();
        ((GridView) screen().getView().findViewById(R.id.gridView)).performItemClick(null, 8, 8);
        idle();
        ListView friends = screen().getView().findViewById(R.id.frndlist);
        // The adapter is set once the roster is read; its one entry must be the sender's address,
        // whose local part is their id.
        waitFor("Ida in the friend list", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1
                && ((FriendHelper) friends.getAdapter().getItem(0)).rosterEntry.getUser().startsWith(ida.id + "@"));
    }

    @Test
    public void anUnknownSenderIsAnsweredWithVerifyWhichLocksTheAccount() throws Exception {
        String me = signUpAndChat("Gus");
        // A unique chat id with no backend user behind it, so the app does not know the sender.
        Device stranger = new Device(unique("stranger"));
        stranger.send(me, "hi");
        // The app answers an unknown sender with a verify message.
        JSONObject verify = new JSONObject(stranger.receive());
        assertEquals("verify", verify.getString("type"));

        // Echoing the verify message back makes the app lock the account.
        stranger.send(me, verify.toString());
        Intent[] started = new Intent[1];
        // The lock is seen as an activity start recorded on the application.
        waitFor("the lock", () -> (started[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(AlertDialogActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(new Appprefence(app()).getAccountVerify());

        // Verify clears the account and returns to sign-in
        Robolectric.buildActivity(AlertDialogActivity.class, started[0]).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Verify clears the lock flag and the stored email, and starts MainActivity again.
        assertFalse(new Appprefence(app()).getAccountVerify());
        assertEquals("", new Appprefence(app()).getEmail());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // A fresh start with the cleared account lands on the sign-in screen.
        start();
        assertTrue(screen() instanceof Fragment_Login);
    }
}
