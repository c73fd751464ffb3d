package com.veltenor;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltenor.fragment.Fragment_features;
import com.veltenor.service.ChatService;

import org.jivesoftware.smack.chat.ChatManager;
import org.junit.After;
import org.junit.Before;

import org.json.JSONObject;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app from MainActivity against the servers of stubs/, which must be up (stubs/start-servers.sh). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<MainActivity> controller;

    /** Retrofit answers on the main thread only where java.vm.name is Dalvik, as on a device; Robolectric runs on a JVM. */
    @Before
    public void retrofitAsOnADevice() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * The device's media store. It names a file by a content uri ending in "/file" and the file's path, as
     * scan_file gives it for a camera's file uri (the app targets SDK 23), and answers a query with the file's path.
     */
    public static class MediaStand extends ContentProvider {
        static String path(Uri uri) {
            return uri.getPath().substring(uri.getPath().indexOf("/file") + 5);
        }
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file" + arg));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{path(uri)});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStand.class, "media");
    }

    /** Where a camera writes its picture or video: the file of the media store's uri in the request's EXTRA_OUTPUT. */
    protected static OutputStream cameraOutput(Intent request) throws Exception {
        return new FileOutputStream(MediaStand.path((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
    }

    /** The image loader outlives a test: one that ends while Connect waits for its answer leaves it paused. A new process starts it running. */
    @Before
    public void imageLoaderRunning() {
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().resume();
    }

    @After
    public void disconnectChat() {
        MyApplication app = MyApplication.getInstance();
        if (app != null && app.getXMPPConnection() != null) app.getXMPPConnection().disconnect();
    }

    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    protected Fragment screen() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: network answers and background tasks post to it. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** The device loses its connection: from now on every request of the app's Volley queue fails as with no network. */
    protected static void offline() throws Exception {
        RequestQueue failing = new RequestQueue(new NoCache(), request -> { throw new NoConnectionError(); });
        failing.start();
        java.lang.reflect.Field queue = MyApplication.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        queue.set(MyApplication.getInstance(), failing);
    }

    /** The addresses of the app's Volley requests that end from now on, as they went to the server. */
    protected static List<String> requested() {
        List<String> urls = new CopyOnWriteArrayList<>();
        MyApplication.getInstance().getRequestQueue().addRequestFinishedListener(request -> urls.add(request.getUrl()));
        return urls;
    }

    /** Whether the newest dialog shows and says the text. */
    protected static boolean messageShown(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        TextView message = dialog.findViewById(android.R.id.message);
        return message != null && text.equals(message.getText().toString());
    }

    /** A GET to the backend stand-in, as another user's device would make it. */
    protected static String backend(String pathAndQuery) throws Exception {
        return answer((HttpURLConnection) new URL("http://appserver.example/gtalk/" + pathAndQuery).openConnection());
    }

    /** A multipart POST to the backend stand-in: name, value pairs, where a byte[] value is sent as a file. */
    protected static String upload(String pathAndQuery, Object... fields) throws Exception {
        String b = "part" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL("http://appserver.example/gtalk/" + pathAndQuery).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream out = c.getOutputStream()) {
            for (int i = 0; i < fields.length; i += 2) {
                boolean file = fields[i + 1] instanceof byte[];
                out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\""
                        + (file ? "; filename=\"" + fields[i] + ".dat\"" : "") + "\r\n\r\n").getBytes(UTF_8));
                out.write(file ? (byte[]) fields[i + 1] : fields[i + 1].toString().getBytes(UTF_8));
                out.write("\r\n".getBytes(UTF_8));
            }
            out.write(("--" + b + "--\r\n").getBytes(UTF_8));
        }
        return answer(c);
    }

    private static String answer(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }

    protected static String unique(String name) {
        return name + System.nanoTime();
    }

    /** Registers a new user through the sign-in screen of a fresh start; returns the user's email. */
    protected String signUp(String name) {
        start();
        String email = unique(name.toLowerCase()) + "@mail.example";
        View login = screen().getView();
        ((EditText) login.findViewById(R.id.edtName)).setText(name);
        ((EditText) login.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.edtPassword)).setText("secret");
        login.findViewById(R.id.btnRegister).performClick();
        waitFor("the home", () -> screen() instanceof Fragment_features);
        return email;
    }

    /** Runs the ChatService the home starts, as the system would (Robolectric only records it), until it is signed in. */
    protected static void connectChat() {
        Robolectric.buildService(ChatService.class).create();
        waitFor("the chat login", () -> MyApplication.getInstance().getXMPPConnection() != null
                && !ChatManager.getInstanceFor(MyApplication.getInstance().getXMPPConnection()).getChatListeners().isEmpty());
    }

    /** Registers another user on the backend, as their own device would; returns their user id (also their chat id). */
    protected static String otherUser(String name) throws Exception {
        String answer = backend("user_api.php?cmd=register&user-name=" + name + "&password=secret&imei=&user-email="
                + unique(name.toLowerCase()) + "@mail.example");
        return new JSONObject(answer).getJSONArray("data").getJSONObject(0).getString("user_id");
    }
}
