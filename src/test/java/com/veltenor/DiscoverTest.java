/*
 * Drives the Connect, filter, My Matches, Locals and Viewed me screens through their widgets and
 * checks what they show against users created by direct backend calls. setUp draws a random
 * combination of filter values for each test. fields turns that combination into an update-profile
 * query, so a user can match it or differ from it in exactly one field, and filter picks the same
 * combination in the filter's spinners. ids reads user ids out of whichever adapter a screen uses,
 * so the lists can be compared. openHome, bar and back move between screens by clicking home tiles
 * and toolbar buttons, and each runs idle so that pending work is done before the assertions.
 */
package com.veltenor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltenor.adapter.ConnectListAdapter;
import com.veltenor.fragment.Fragment_Chat;
import com.veltenor.fragment.Fragment_Connect;
import com.veltenor.fragment.Fragment_Connect_Filter;
import com.veltenor.fragment.Fragment_Locals;
import com.veltenor.fragment.Fragment_MyMatches;
import com.veltenor.fragment.Fragment_Profile;
import com.veltenor.fragment.Fragment_ViewedMe;
import com.veltenor.fragment.Fragment_features;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ConnectHelper;
import com.veltenor.helper.LikuserlistHelper;
import com.veltenor.helper.MyLocalsHelper;
import com.veltenor.helper.MyMatchesHelper;
import com.veltenor.helper.ViewedMeHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Connect, its filters, My Matches, likes, Locals and Viewed me, opened from the home. */
public class DiscoverTest extends AppTestBase {

    // the filter's spinners, their entries and the update-profile fields they match
    static final int[] SPINNERS = {R.id.rel_status, R.id.ethinicity, R.id.zodiac_sign, R.id.profession, R.id.fav_movie, R.id.ideal_spot};
    /**
     * Parallel to SPINNERS and FIELDS: index i in all three arrays is the same profile attribute,
     * so the three must keep the same length and order.
     */
    static final int[] ARRAYS = {R.array.Relationshipstatus, R.array.ethnicity, R.array.zodiacsigns, R.array.occupation,
            R.array.favorite_movie, R.array.idelspot};
    /**
     * Query parameter names that update-profile takes for the six attributes, in SPINNERS order.
     */
    static final String[] FIELDS = {"relationship-status", "ethnicity", "zodiac-sign", "profession", "fav-movies", "ideal-spot"};

    /**
     * Unseeded, so each run draws different combos and different Locals coordinates.
     */
    final Random random = new Random();
    /**
     * combo[i] is an index into entries(i), drawn afresh before every test.
     */
    int[] combo;

    @Before
    public void setUp() {
        // a random set of filter values, so that other tests' users hardly ever match it
        combo = new int[SPINNERS.length];
        // nextInt(length) yields 0 to length - 1, so each drawn index is valid for its array.
        for (int i = 0; i < combo.length; i++) combo[i] = random.nextInt(entries(i).length);
    }

    /**
     * Reads the string array for attribute i from the application's resources on every call.
     */
    static String[] entries(int i) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(ARRAYS[i]);
    }

    /** The update-profile query of the combo, with field `other` (if any) set to another value. */
    String fields(int other) throws Exception {
        // Builds a query that starts with "&", so it can be appended directly after a user_id
        // parameter.
        StringBuilder b = new StringBuilder();
        // When i equals other, the index moves one step and wraps: with 5 entries and combo 4, (4
        // + 1) % 5 picks entry 0. Passing -1 changes no field, so the user matches the combo
        // exactly.
        for (int i = 0; i < combo.length; i++)
            b.append('&').append(FIELDS[i]).append('=')
                    .append(URLEncoder.encode(entries(i)[(combo[i] + (i == other ? 1 : 0)) % entries(i).length], "UTF-8"));
        return b.toString();
    }

    /**
     * The path is relative to the working directory, so this only resolves when tests run from the
     * module root.
     */
    static byte[] png() throws Exception {
        return Files.readAllBytes(Paths.get("src/main/res/drawable/black_logo.png"));
    }

    /** Another user with the given update-profile fields and, if given, a profile picture. */
    static String user(String name, String fields, byte[] photo) throws Exception {
        // Creates the user first, because update-profile and the picture upload both need their
        // id. An empty fields string sends only the user_id.
        String id = otherUser(name);
        backend("user_api.php?cmd=update-profile&user_id=" + id + fields);
        // The picture upload only happens when photo bytes are given; tests that pass null get
        // users without a picture.
        if (photo != null) upload("user_api.php?cmd=upload_profile_pic", "user_id", id, "image", photo);
        return id;
    }

    View bar(int id) {
        // Looks inside the toolbar only, because Connect has its own btnBack for paging and a
        // plain activity lookup could return that one instead.
        return controller.get().findViewById(R.id.toolbar).findViewById(id);
    }

    void openHome(int item) {
        // Waits for the home first, because screens such as login reach it asynchronously. The
        // item is clicked by position, with the position also passed as the id.
        waitFor("the home", () -> screen() instanceof Fragment_features);
        GridView home = screen().getView().findViewById(R.id.gridView);
        home.performItemClick(null, item, item);
        idle();
    }

    void back() {
        // Uses the toolbar's back button rather than the activity's back handling, and idles so
        // that the previous screen is in place before the caller checks it.
        bar(R.id.btnBack).performClick();
        idle();
    }

    /** Opens the filter from the screen's own filter icon, chooses the combo (if any) and searches. */
    void filter(int icon, boolean choose) {
        // icon differs per screen (ic_filter on Connect, ic_filter_mymatch on My Matches), and the
        // filter's search returns to the screen it was opened from.
        bar(icon).performClick();
        idle();
        assertTrue(screen() instanceof Fragment_Connect_Filter);
        // When choose is false the loop does not run, so the search goes out with the spinners
        // untouched. Spinner positions are one more than the array index, so combo index 2 is
        // spinner position 3.
        for (int i = 0; choose && i < SPINNERS.length; i++)
            ((Spinner) screen().getView().findViewById(SPINNERS[i])).setSelection(combo[i] + 1);
        screen().getView().findViewById(R.id.btnSearch).performClick();
        idle();
    }

    /** The user ids an adapter of Connect, the likers, My Matches, Locals or Viewed me holds. */
    static List<String> ids(AdapterView<?> view) {
        // A null adapter, as before a screen's first load, gives an empty list instead of
        // throwing, so waitFor can keep polling.
        List<String> ids = new ArrayList<>();
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            Object o = view.getAdapter().getItem(i);
            // The id field depends on the item's class. Any item that is not one of the first four
            // types is cast to ViewedMeHelper and would throw ClassCastException.
            ids.add(o instanceof ConnectHelper ? ((ConnectHelper) o).id : o instanceof MyMatchesHelper ? ((MyMatchesHelper) o).userId
                    : o instanceof MyLocalsHelper ? ((MyLocalsHelper) o).userId : o instanceof LikuserlistHelper
                    ? ((LikuserlistHelper) o).userid : ((ViewedMeHelper) o).viewid);
        }
        return ids;
    }

    static String lastMessage() {
        // Returns null both when no alert dialog was ever made and when the latest one is already
        // dismissed, so a stale message cannot satisfy a wait.
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void connectPagesAndKeepsListChoice() throws Exception {
        // Eleven extra users make sure there are more than the ten rows the first page holds, so
        // page 2 cannot be empty.
        for (int i = 0; i < 11; i++) user("Page" + i, "", null);
        signUp("Paula");
        openHome(1);
        assertTrue(screen() instanceof Fragment_Connect);
        View root = screen().getView();
        GridView grid = root.findViewById(R.id.gridView);
        // The first page holds exactly ten users once it has loaded.
        waitFor("page 1", () -> grid.getAdapter().getCount() == 10);
        List<String> page1 = ids(grid);
        root.findViewById(R.id.btnNext).performClick();
        // Page 2 counts as loaded when it is non-empty and its ids differ from page 1. Other
        // tests' users can also appear, so the exact ids are not checked.
        waitFor("page 2", () -> !ids(grid).isEmpty() && !ids(grid).equals(page1));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btnBack).getVisibility());
        root.findViewById(R.id.btnBack).performClick();
        waitFor("page 1 again", () -> ids(grid).equals(page1));

        // The list/grid choice must survive leaving Connect: after back and reopening it, a new
        // fragment still shows the list and hides the grid.
        bar(R.id.ic_list).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        back();
        openHome(1);
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.listview).getVisibility());
        assertEquals(View.GONE, screen().getView().findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void filterNarrowsConnectOrMyMatches() throws Exception {
        // nanoTime makes the zip code unique to this run, so My Matches (which matches on zip)
        // sees only the users created here.
        String zip = String.valueOf(System.nanoTime()), email = unique("mia") + "@mail.example";
        // match has every combo value; miss differs only in relationship status (index 0); away
        // has every combo value but the zip code with "1" in front.
        String match = user("Match", fields(-1) + "&zip-code=" + zip, null);
        String miss = user("Miss", fields(0) + "&zip-code=" + zip, null);
        String away = user("Away", fields(-1) + "&zip-code=1" + zip, null);
        // Registers through the backend to learn the user id, so the zip code can be set before
        // the app signs in and loads My Matches.
        String me = new JSONObject(backend("user_api.php?cmd=register&user-name=Mia&password=secret&imei=&user-email=" + email))
                .getJSONArray("data").getJSONObject(0).getString("user_id");
        backend("user_api.php?cmd=update-profile&user_id=" + me + "&zip-code=" + zip);
        // Signs in through the login form rather than signUp, because this account already exists
        // with the zip code set.
        start();
        View login = screen().getView();
        ((TextView) login.findViewById(R.id.edtEmail)).setText(email);
        ((TextView) login.findViewById(R.id.edtPassword)).setText("secret");
        login.findViewById(R.id.btnLogin).performClick();

        openHome(1);
        // One-element arrays let the lambdas read a view that is fetched again after each search,
        // since the filter's search brings back a new fragment.
        GridView[] grid = {screen().getView().findViewById(R.id.gridView)};
        waitFor("Connect", () -> grid[0].getAdapter().getCount() > 0);
        filter(R.id.ic_filter, true);
        assertTrue(screen() instanceof Fragment_Connect);
        grid[0] = screen().getView().findViewById(R.id.gridView);
        // Connect's filter ignores the zip code: away is listed, while miss is left out by its
        // relationship status.
        waitFor("the filtered users", () -> ids(grid[0]).contains(match));
        assertTrue(ids(grid[0]).contains(away));
        assertFalse(ids(grid[0]).contains(miss));
        // nothing chosen: all users again
        filter(R.id.ic_filter, false);
        grid[0] = screen().getView().findViewById(R.id.gridView);
        // Any id besides match and away shows that the unfiltered list came back.
        waitFor("all users", () -> ids(grid[0]).stream().anyMatch(id -> !id.equals(match) && !id.equals(away)));

        back();
        openHome(2);
        assertTrue(screen() instanceof Fragment_MyMatches);
        ListView[] list = {screen().getView().findViewById(R.id.list)};
        // Only match and miss share my zip code; away differs by zip and is left out even before
        // any filter.
        waitFor("my zip code's users", () -> ids(list[0]).size() == 2);
        assertTrue(ids(list[0]).contains(match) && ids(list[0]).contains(miss));
        filter(R.id.ic_filter_mymatch, true);
        assertTrue(screen() instanceof Fragment_MyMatches);
        list[0] = screen().getView().findViewById(R.id.list);
        // With the combo chosen, miss drops out by relationship status and only match stays.
        waitFor("the filtered matches", () -> ids(list[0]).equals(List.of(match)));
        // nothing chosen: all of my zip code's users again
        filter(R.id.ic_filter_mymatch, false);
        list[0] = screen().getView().findViewById(R.id.list);
        waitFor("my zip code's users again", () -> ids(list[0]).size() == 2);
        // a value none of them has
        bar(R.id.ic_filter_mymatch).performClick();
        idle();
        // Opened from My Matches, the filter hides the profile picture. Kids is then set to
        // position 2, a value none of these users had set, which should give the empty answer.
        assertEquals(View.GONE, screen().getView().findViewById(R.id.profile_pic).getVisibility());
        ((Spinner) screen().getView().findViewById(R.id.kids)).setSelection(2);
        // The search idles inside waitFor rather than here, since the message is what shows the
        // answer arrived.
        screen().getView().findViewById(R.id.btnSearch).performClick();
        // The empty result is told by an alert dialog whose message is compared in full.
        waitFor("no matches", () -> "NO matches found!".equals(lastMessage()));
        assertEquals(0, screen().getView().<ListView>findViewById(R.id.list).getAdapter().getCount());
        // back from My Matches' filter is My Matches again
        bar(R.id.ic_filter_mymatch).performClick();
        // Opening the filter and then going back must leave My Matches in place, not Connect or
        // the home.
        idle();
        back();
        assertTrue(screen() instanceof Fragment_MyMatches);
    }

    @Test
    public void likeCountsOncePerUser() throws Exception {
        // The liked user gets the combo and a picture. The liker's like is stored straight in the
        // backend before sign-in, so the count starts at 1.
        String liked = user("Liked", fields(-1), png()), liker = otherUser("Liker");
        backend("like.php?frompetid=" + liker + "&topetid=" + liked + "&like=1");
        signUp("Lena");
        // Chat is connected first, since this test ends by opening a profile from the likers list.
        connectChat();
        openHome(1);
        // Filtering by the combo narrows Connect to users with these values, which keeps liked on
        // the first page.
        filter(R.id.ic_filter, true);
        bar(R.id.ic_list).performClick();
        ListView list = screen().getView().findViewById(R.id.listview);
        waitFor("the liked user", () -> ids(list).contains(liked));
        // A row built with a null convertView binds the item freshly; the count and icon on this
        // same row then change in place, as awaited below.
        View row = list.getAdapter().getView(ids(list).indexOf(liked), null, list);
        TextView count = row.findViewById(R.id.likecount);
        ImageView icon = row.findViewById(R.id.like);
        assertEquals("1", count.getText().toString());
        // Before the signed-in user likes, the icon is the one created from ic_like; after the
        // like it is the one from ic_liked.
        assertEquals(R.drawable.ic_like, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        waitFor("my like", () -> count.getText().toString().equals("2"));
        assertEquals(R.drawable.ic_liked, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A second like by the same user is refused by an alert containing "already" and leaves
        // the count at 2.
        icon.performClick();
        waitFor("a second like refused", () -> lastMessage() != null && lastMessage().contains("already"));
        assertEquals("2", count.getText().toString());

        // who liked: a liker opens their profile
        row.findViewById(R.id.laylikecount).performClick();
        // The likers open in a dialog held in the adapter's static dialog field. It lists two
        // users: the earlier liker and the signed-in user.
        ListView likers = ConnectListAdapter.dialog.findViewById(R.id.likeuserlist);
        waitFor("the likers", () -> ids(likers).size() == 2);
        // Clicking the liker's row opens their profile, with their id passed as the user_id
        // argument.
        likers.getAdapter().getView(ids(likers).indexOf(liker), null, likers).performClick();
        idle();
        assertTrue(screen() instanceof Fragment_Profile);
        assertEquals(liker, screen().getArguments().getString("user_id"));
    }

    @Test
    public void listOpensProfileAndChat() throws Exception {
        // One plus ten users with the combo fill more than a page, so scrolling to the end must
        // bring a second page.
        String other = user("Listed", fields(-1), png());
        for (int i = 0; i < 10; i++) user("Listed" + i, fields(-1), png()); // a second page
        signUp("Lara");
        connectChat();
        openHome(1);
        filter(R.id.ic_filter, true);
        bar(R.id.ic_list).performClick();
        ListView[] list = {screen().getView().findViewById(R.id.listview)};
        waitFor("the listed user", () -> ids(list[0]).contains(other));
        // at its end the list adds the next page; one that fails to come is told and asked for again
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // Connect's requests go to a proxy that is not there
            @Override public List<Proxy> select(URI uri) {
                return List.of(uri.toString().equals("http://backend.example/") ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)) : Proxy.NO_PROXY);
            }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException e) {}
        });
        try {
            // Selecting position 9, the tenth and last row of the first page, reaches the list's
            // end and asks for the next page.
            list[0].setSelection(9);
            waitFor("the failure told", () -> messageShown("Oops. Something went wrong. Please try again..."));
        } finally {
            // Restored in finally, so the retry below and later tests reach the backend again even
            // when the wait fails.
            ProxySelector.setDefault(online);
        }
        // Reaching the end again repeats the request, which now succeeds: 10 + 1 rows. The first
        // visible position stays above 0, so the list was not reset to the top.
        list[0].setSelection(9);
        waitFor("both pages", () -> ids(list[0]).size() == 11);
        assertTrue(list[0].getFirstVisiblePosition() > 0); // not back at the top
        // a row whose picture has not loaded yet, as while the list flings (the screen pauses the loader then)
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().pause();
        list[0].getAdapter().getView(ids(list[0]).indexOf(other), null, list[0]).findViewById(R.id.layrelative).performClick();
        ImageLoader.getInstance().resume();
        idle();
        assertTrue(screen() instanceof Fragment_Profile);
        assertEquals(other, screen().getArguments().getString("user_id"));
        back();
        // Back recreates the Connect view, so the list is fetched again and awaited before using
        // its rows.
        list[0] = screen().getView().findViewById(R.id.listview);
        waitFor("the listed user", () -> ids(list[0]).contains(other));
        // The row's chat button opens the chat screen for that user.
        list[0].getAdapter().getView(ids(list[0]).indexOf(other), null, list[0]).findViewById(R.id.connect_chat).performClick();
        idle();
        assertTrue(screen() instanceof Fragment_Chat);

        // a user the answer gives no name: their chat opens under their chat id
        controller.get().setFragmentVisible(new Fragment_features(), "features");
        // The home is put back directly, since the chat screen's back route is not what this part
        // checks.
        openHome(1);
        filter(R.id.ic_filter, true);
        list[0] = screen().getView().findViewById(R.id.listview);
        waitFor("the listed user", () -> ids(list[0]).contains(other));
        // The adapter's own item is changed, so the row built next from it sees a null username.
        ConnectHelper unnamed = (ConnectHelper) list[0].getAdapter().getItem(ids(list[0]).indexOf(other));
        unnamed.username = null;
        list[0].getAdapter().getView(ids(list[0]).indexOf(other), null, list[0]).findViewById(R.id.connect_chat).performClick();
        idle();
        assertTrue(screen() instanceof Fragment_Chat);
        // With no name, the chat title shows the item's imei field instead.
        assertEquals(unnamed.imei, ((TextView) controller.get().findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void localsFindsNearNotFar() throws Exception {
        // Latitude falls in [-60, 60) and longitude in [-170, 170), a random spot per run so that
        // other runs' users are unlikely to be nearby.
        double lat = random.nextInt(120) - 60 + random.nextDouble(), lon = random.nextInt(340) - 170 + random.nextDouble();
        String near = user("Near", "", null), far = user("Far", "", null);
        // near sits 0.005 degrees of latitude north of the spot (about 0.55 km), far 0.5 degrees
        // north (about 55 km).
        backend("updatelatlonguser.php?userid=" + near + "&latitude=" + (lat + 0.005) + "&longitude=" + lon);
        backend("updatelatlonguser.php?userid=" + far + "&latitude=" + (lat + 0.5) + "&longitude=" + lon);
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted and a GPS fix is simulated before sign-up, so the home
        // can read a position as soon as it appears.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        shadowOf(manager).simulateLocation(here);
        signUp("Luca");
        // the home reported my position
        String me = new Appprefence(app).getuserid();
        waitFor("my position", () -> backend("locals.php?latitude=" + lat + "&longitude=" + lon + "&distance=1").contains("\"user_id\":\"" + me + "\""));

        openHome(3);
        assertTrue(screen() instanceof Fragment_Locals);
        ListView list = screen().getView().findViewById(R.id.list);
        // At the seek bar's starting radius, near is listed and far is not.
        waitFor("the near user", () -> ids(list).contains(near));
        assertFalse(ids(list).contains(far));
        // drag the seek bar to its far end
        SeekBar bar = screen().getView().findViewById(R.id.discrete1);
        // Laying the bar out 500 pixels wide gives the touch coordinates a scale: dragging from x
        // = 10 to x = 499 takes the progress to its maximum, 100.
        bar.layout(0, 0, 500, 50);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 499, 25, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 499, 25, 0));
        assertEquals(100, bar.getProgress());
        // The widest radius brings far into the list.
        waitFor("the far user", () -> ids(list).contains(far));

        // without a position: asks for the location settings
        back();
        // With the GPS provider disabled, opening Locals shows an AlertDialog whose positive
        // button starts the location settings screen.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        openHome(3);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog && ask.isShowing());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void viewedMeListsAViewAndClears() throws Exception {
        signUp("Vera");
        String me = new Appprefence(RuntimeEnvironment.getApplication()).getuserid();
        // The viewer's view is stored in the backend, so Viewed me has exactly one entry to load.
        String viewer = user("Viewer", "&city=Springfield", null);
        backend("viewedme.php?type=addviewedme&userid=" + viewer + "&friendid=" + me);
        openHome(9);
        assertTrue(screen() instanceof Fragment_ViewedMe);
        ListView[] list = {screen().getView().findViewById(R.id.viedme_list)};
        waitFor("the view", () -> ids(list[0]).equals(List.of(viewer)));
        // The delete icon shows only while the list has entries.
        assertEquals(View.VISIBLE, bar(R.id.ic_delete).getVisibility());
        // The delete is confirmed with the dialog's positive button, after which both the list and
        // the icon are cleared and the backend no longer lists the viewer.
        bar(R.id.ic_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cleared list", () -> ids(list[0]).isEmpty() && bar(R.id.ic_delete).getVisibility() == View.GONE);
        assertFalse(backend("viewedme.php?type=listviewedme&userid=" + me).contains(viewer));
    }
}
