/*
 * Tests profile screens reached from the home or opened directly for another user: viewing a
 * profile, editing one, favorites and blocks, photos, videos, the profile picture, deleting an
 * account and failed uploads or deletes. Helper methods share the test's activity: view looks in
 * the current fragment first and then in the activity, press clicks a button on whichever kind of
 * AlertDialog is newest, camera answers the camera request with a generated JPEG, and data reads a
 * backend answer's data array. Results are checked on screen, in preferences, in the local tables
 * and against the backend.
 */
package com.veltenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltenor.fragment.Fragment_Edit_Profile;
import com.veltenor.fragment.Fragment_ImageViewer;
import com.veltenor.fragment.Fragment_Login;
import com.veltenor.fragment.Fragment_Profile;
import com.veltenor.fragment.Fragment_features;
import com.veltenor.helper.Appprefence;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, favorites, blocks, photos and videos, from the home against the backend stand-in. */
public class ProfileTest extends AppTestBase {

    /** Signs up, then starts the chat service the home asked for, as the system would, until it is connected. */
    private String signUpOnline(String name) {
        // Returns the new user's id, read from preferences after the chat service has connected.
        signUp(name);
        connectChat();
        return prefs().getuserid();
    }

    private Appprefence prefs() {
        // A new preferences object on each call, so reads made after an answer see what was
        // stored.
        return new Appprefence(controller.get());
    }

    private View view(int id) {
        // Toolbar views live in the activity rather than in the fragment, so a miss in the
        // fragment falls back to the activity.
        View v = screen().getView().findViewById(id);
        return v != null ? v : controller.get().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void home(int item) {
        GridView grid = (GridView) screen().getView().findViewById(R.id.gridView);
        grid.performItemClick(null, item, item);
        idle();
    }

    /** Opens a user's profile as the lists' adapters do (they set up the image loader first). */
    private void openProfileOf(String userId) {
        // The image loader is set up with a default configuration before the profile is shown,
        // since the profile loads pictures through it.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(controller.get()).build());
        Fragment_Profile profile = new Fragment_Profile();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        profile.setArguments(bundle);
        controller.get().setFragmentVisible(profile, "profile");
        idle();
    }

    /** Presses the button of the newest dialog (the message dialogs' OK, a confirmation's yes). */
    private static void press(int which) {
        // Handles both the platform and the support AlertDialog; any other dialog type makes the
        // cast throw.
        Dialog d = ShadowDialog.getLatestDialog();
        Button b = d instanceof AlertDialog ? ((AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        b.performClick();
        idle();
    }

    private static JSONArray data(String path) throws Exception {
        // Parses the backend answer and returns its data array; an answer without one throws
        // JSONException.
        return new JSONObject(backend(path)).getJSONArray("data");
    }

    /** Picks "Take Photo" in the newest list dialog; answers the camera it starts with an 8x8 picture at its output. */
    private void camera() throws Exception {
        // 8x8 is the size the profile picture test checks on screen afterwards.
        camera(8, 8);
    }

    private void camera(int width, int height) throws Exception {
        // Item 0 of the latest list dialog is "Take Photo", which starts the camera for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Activity a = controller.get();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        // The bitmap is written as a JPEG to the output that the request names, before the result
        // is delivered, so the app finds the picture when it handles the result.
        try (OutputStream out = cameraOutput(request)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the picture can only be found at the requested
        // output.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
    }

    @Test
    public void anotherUsersProfileShowsTheirFieldsAndRecordsAView() throws Exception {
        String other = otherUser("Olivia");
        // The other user's fields are set in the backend before the profile is opened.
        backend("user_api.php?cmd=update-profile&user_id=" + other + "&age=29&about-me=Likes+tea&ethnicity=Asian&city=Lyon");
        String me = signUpOnline("Viewer");
        openProfileOf(other);
        waitFor("their profile", () -> text(R.id.txtusername).equals("Olivia"));
        // Fields appear with their display formatting: "name, age", ":  " before the ethnicity and
        // ", " after the city. The online indicator stays hidden.
        assertEquals("Olivia, 29", text(R.id.nameyear));
        assertEquals("Likes tea", text(R.id.about_me));
        assertEquals(":  Asian", text(R.id.txtethnicity));
        assertEquals("Lyon, ", text(R.id.city));
        assertEquals(View.GONE, view(R.id.online).getVisibility());
        // Opening the profile records a view whose viewid is the viewer's id in the other user's
        // Viewed me list.
        waitFor("the view recorded", () -> backend("viewedme.php?type=listviewedme&userid=" + other).contains("\"viewid\":\"" + me + "\""));
    }

    private void select(int spinner, String value) {
        Spinner s = (Spinner) view(spinner);
        // Starts at position 1, skipping position 0. Every position equal to value is selected, so
        // the last one wins; no match leaves the selection as it was.
        for (int i = 1; i < s.getCount(); i++) if (value.equals(s.getItemAtPosition(i))) s.setSelection(i);
    }

    private static String message() {
        // Message of the newest alert dialog, whether or not it is still showing.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void editProfileSavesTheFieldsAndRefusesAFormWithoutTheRequiredChoices() throws Exception {
        signUp("Editor");
        String me = prefs().getuserid();
        home(5);
        controller.get().findViewById(R.id.edit).performClick();
        idle();
        assertTrue(screen() instanceof Fragment_Edit_Profile);
        ((EditText) view(R.id.zipcode)).setText("69001");
        ((EditText) view(R.id.age)).setText("31");
        ((EditText) view(R.id.about_me)).setText("Hello there");
        // The save is refused in order: relationship status is asked for first, then zodiac sign
        // once status, classification and ethnicity are chosen.
        view(R.id.btnRegister).performClick();
        idle();
        assertEquals("Please select your relationship status", message());
        select(R.id.rel_status, "Married");
        select(R.id.classification, "Bisexual");
        select(R.id.ethinicity, "Black");
        view(R.id.btnRegister).performClick();
        idle();
        assertEquals("Please select your zodiac sign", message());
        select(R.id.zodiac_sign, "Gemini");
        select(R.id.kids, "Someday");
        List<String> urls = requested();
        // urls was taken just before this save, so its first entry is the save request, which must
        // not carry "secret".
        view(R.id.btnRegister).performClick();
        // Preferences and the backend profile both hold every chosen and typed value, and the city
        // stays empty since it was never filled.
        waitFor("the saved profile", () -> "Married".equals(prefs().getrel_status()));
        assertFalse(urls.get(0).contains("secret"));
        assertEquals("31", prefs().getage());
        assertEquals("Someday", prefs().getkids());
        JSONObject saved = data("profile.php?userid=" + me + "&friendid=" + me).getJSONObject(0);
        assertEquals("Married Bisexual Black Gemini Someday 69001 31 Hello there", saved.getString("relationship_status") + " "
                + saved.getString("classification") + " " + saved.getString("ethnicity") + " " + saved.getString("zodiac_sign")
                + " " + saved.getString("kids") + " " + saved.getString("zip_code") + " " + saved.getString("age") + " " + saved.getString("about_me"));
        assertEquals("", saved.getString("city"));
        // Confirming the saved message returns to the profile, which shows the new status.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen() instanceof Fragment_Profile);
        assertEquals(":  Married", text(R.id.txtstatus));
    }

    @Test
    public void favoritesAndBlocksAreAddedAndRemovedOnAProfileAndInTheirLists() throws Exception {
        String other = otherUser("Fay");
        String me = signUpOnline("Fan");
        String favs = "favorite.php?userid=" + me, blocks = "blockuserlist.php?userid=" + me;
        openProfileOf(other);
        // The profile has loaded once the favorite button shows its add label.
        waitFor("the profile", () -> text(R.id.addfavorite).equals("Add  to Dope chicks"));
        view(R.id.addfavorite).performClick();
        // Each toggle is checked on the button and in the backend list: adding puts the other user
        // first in favorites, removing empties it.
        waitFor("added to favorites", () -> text(R.id.addfavorite).equals("Remove"));
        assertEquals(other, data(favs).getJSONObject(0).getString("favid"));
        view(R.id.addfavorite).performClick();
        waitFor("removed from favorites", () -> text(R.id.addfavorite).startsWith("Add"));
        assertEquals(0, data(favs).length());
        // While the user is blocked the favorite button is hidden; unblocking empties the block
        // list.
        view(R.id.add_to_block).performClick();
        waitFor("blocked", () -> text(R.id.add_to_block).equals("Remove"));
        assertEquals(View.GONE, view(R.id.addfavorite).getVisibility());
        assertEquals(other, data(blocks).getJSONObject(0).getString("blockid"));
        view(R.id.add_to_block).performClick();
        waitFor("unblocked", () -> text(R.id.add_to_block).startsWith("Add"));
        assertEquals(0, data(blocks).length());

        // Tiles 6 and 7 open the favorites and block lists; each list's one row is removed, then
        // its answer dialog is confirmed.
        backend("add_remove_favorite.php?type=add&loginid=" + me + "&favoriteid=" + other);
        backend("add_remove_blockuser.php?type=add&loginid=" + me + "&blockid=" + other);
        for (int item : new int[]{6, 7}) {
            controller.get().onBack();
            idle();
            home(item);
            ListView list = (ListView) view(item == 6 ? R.id.fav_list : R.id.block_list);
            waitFor("the list", () -> list.getAdapter().getCount() == 1);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Fay", ((TextView) row.findViewById(R.id.nameyear)).getText().toString());
            Dialog before = ShadowDialog.getLatestDialog();
            row.findViewById(R.id.remove).performClick();
            // The answer is a new dialog, found by comparing with the dialog that was newest
            // before the click.
            waitFor("the answer", () -> ShadowDialog.getLatestDialog() != before);
            assertEquals(0, data(item == 6 ? favs : blocks).length());
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(0, list.getAdapter().getCount());
        }

        // a hater's profile, opened from the Haters list, offers no chat
        backend("add_remove_blockuser.php?type=add&loginid=" + me + "&blockid=" + other);
        // Opened from the Haters list, the profile hides the chat button.
        controller.get().onBack();
        idle();
        home(7);
        ListView haters = (ListView) view(R.id.block_list);
        waitFor("the hater", () -> haters.getAdapter().getCount() == 1);
        haters.getAdapter().getView(0, null, haters).performClick();
        idle();
        assertTrue(screen() instanceof Fragment_Profile);
        assertEquals(View.GONE, controller.get().findViewById(R.id.img_chat).getVisibility());

        // Haters left before its answer comes: the answer still stores the haters
        backend("add_remove_blockuser.php?type=add&loginid=" + me + "&blockid=" + otherUser("Gil"));
        // Tile 7 is clicked and the activity goes back at once, with pending transactions run in
        // between, so the list's answer arrives after Haters has closed.
        controller.get().setFragmentVisible(new Fragment_features(), "features");
        idle();
        ((GridView) screen().getView().findViewById(R.id.gridView)).performItemClick(null, 7, 7);
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller.get().onBack();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen() instanceof Fragment_features);
        // The answer still stores both blocked users, other and Gil, in the local table.
        waitFor("the haters stored", () -> new TableHelper().getHaters(controller.get()).size() == 2);
        // two rows removed, the lower one first, before either answer is closed: each answer takes away its own row
        for (String name : new String[]{"Gus", "Hana"}) {
            // Two more users are made favorites and blocked, so each list has at least two rows to
            // remove.
            String id = otherUser(name);
            backend("add_remove_favorite.php?type=add&loginid=" + me + "&favoriteid=" + id);
            backend("add_remove_blockuser.php?type=add&loginid=" + me + "&blockid=" + id);
        }
        for (int item : new int[]{6, 7}) {
            controller.get().setFragmentVisible(new Fragment_features(), "features");
            idle();
            home(item);
            ListView list = (ListView) view(item == 6 ? R.id.fav_list : R.id.block_list);
            // n comes from the backend, so the wait knows how many rows the list must show.
            int n = data(item == 6 ? favs : blocks).length();
            waitFor("the list", () -> list.getAdapter().getCount() == n);
            Object[] removed = {list.getAdapter().getItem(0), list.getAdapter().getItem(1)};
            Dialog[] answers = new Dialog[2];
            // Row 1 is removed before row 0, and both answers stay open until afterwards; answers
            // is indexed by row.
            for (int row : new int[]{1, 0}) {
                Dialog before = ShadowDialog.getLatestDialog();
                list.getAdapter().getView(row, null, list).findViewById(R.id.remove).performClick();
                waitFor("the answer", () -> ShadowDialog.getLatestDialog() != before);
                answers[row] = ShadowDialog.getLatestDialog();
            }
            answers[0].dismiss();
            answers[1].dismiss();
            idle();
            // After both dismissals, n - 2 rows remain, and neither removed item is still in the
            // adapter, compared by identity.
            assertEquals(n - 2, list.getAdapter().getCount());
            for (int i = 0; i < n - 2; i++)
                assertTrue(list.getAdapter().getItem(i) != removed[0] && list.getAdapter().getItem(i) != removed[1]);
        }
    }

    @Test
    public void photosAndVideosUploadListAndDelete() throws Exception {
        signUp("Shooter");
        String me = prefs().getuserid();
        home(5);
        // Each photo is added through the camera and awaited in the local table before the next,
        // so the counts read 1 and then 2.
        for (int i = 0; i < 2; i++) {
            view(R.id.ic_add_image).performClick();
            camera();
            int n = i + 1;
            waitFor("photo uploaded", () -> new TableHelper().getProfilePhotos(controller.get()).size() == n);
        }
        // The backend list is read before any delete, so its first image id is the one expected to
        // remain.
        JSONArray photos = data("getuserimages.php?userid=" + me);
        view(R.id.photos).performClick();
        GridView grid = (GridView) view(R.id.imagegrid);
        assertEquals(2, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        idle();
        assertTrue(screen() instanceof Fragment_ImageViewer);
        ((android.support.v4.view.ViewPager) view(R.id.view_pager)).setCurrentItem(1);
        // The viewer shows page 1, and the delete removes the photo shown there, leaving the first
        // one.
        controller.get().findViewById(R.id.ic_delete).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        String kept = photos.getJSONObject(0).getString("imageid");
        waitFor("the photo shown deleted", () -> data("getuserimages.php?userid=" + prefs().getuserid()).length() == 1);
        assertEquals(kept, data("getuserimages.php?userid=" + me).getJSONObject(0).getString("imageid"));
        waitFor("the message", () -> message().equals("Photo deleted"));
        // Confirming the "Photo deleted" message returns to the profile, whose photo grid then
        // holds only the kept image.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen() instanceof Fragment_Profile);
        view(R.id.photos).performClick();
        grid = (GridView) view(R.id.imagegrid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(kept, ((com.veltenor.helper.UserPhotoHelper) grid.getAdapter().getItem(0)).id);

        // The file is not a real video; the shadow supplies 64x64 size, a 2000 ms duration and a
        // frame at 1,000,000 microseconds, 1 second in, for the thumbnail.
        File video = new File(controller.get().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("not really a video".getBytes());
        }
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1000000L, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // the Videos tab, opened before the first upload, lists what is uploaded next
        view(R.id.videos).performClick();
        // Opened before any upload, the Videos tab reports that there are none yet; the grid shown
        // later must still list the new upload.
        waitFor("no videos yet", () -> message().equals("You haven't uploaded any videos yet"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Item 0 of the video dialog starts the video camera; the result's content address ends
        // with the file's path.
        view(R.id.ic_add_video).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        Activity a = controller.get();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, request.getAction());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/file" + video.getPath())));
        String videos = "getuservideos.php?userid=" + me;
        waitFor("video uploaded", () -> new TableHelper().getProfileVideo(a).size() == 1);
        JSONObject uploaded = data(videos).getJSONObject(0);
        assertTrue(uploaded.getString("thumb").endsWith(".jpg"));
        GridView videoGrid = (GridView) view(R.id.videogrid);
        assertEquals(1, videoGrid.getAdapter().getCount());
        View cell = videoGrid.getAdapter().getView(0, null, videoGrid);
        cell.performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(uploaded.getString("video"), play.getDataString());
        assertEquals("video/*", play.getType());
        // The cell's delete removes the video from both the local table and the backend.
        cell.findViewById(R.id.delete).performClick();
        waitFor("video deleted", () -> new TableHelper().getProfileVideo(a).isEmpty());
        assertEquals(0, data(videos).length());
    }

    @Test
    public void theProfilePictureUploadsAndIsStored() throws Exception {
        signUp("Portrait");
        String me = prefs().getuserid();
        home(5);
        view(R.id.profile_image).performClick();
        // The camera's 8x8 picture becomes the profile picture: its backend address is stored in
        // preferences and a local copy is saved to a non-empty file.
        camera();
        waitFor("the picture stored", () -> prefs().getImage().length() > 0);
        assertEquals(data("profile.php?userid=" + me + "&friendid=" + me).getJSONObject(0).getString("favimage"), prefs().getImage());
        waitFor("the picture saved", () -> prefs().getImagePath().length() > 0);
        assertTrue(new File(prefs().getImagePath()).length() > 0);
        // After leaving and reopening the profile, the image view shows a bitmap 8 pixels wide,
        // the size the camera produced.
        controller.get().onBack();
        idle();
        home(5);
        Drawable shown = ((ImageView) view(R.id.profile_image)).getDrawable();
        assertEquals(8, ((BitmapDrawable) shown).getBitmap().getWidth());
    }

    @Test
    public void deleteAccountRemovesTheUserAndReturnsToSignIn() throws Exception {
        String email = signUp("Leaver");
        home(5);
        controller.get().findViewById(R.id.edit).performClick();
        idle();
        // Confirming the delete clears the stored email, makes the backend refuse that account's
        // login and restarts at sign-in.
        view(R.id.btnDeleteAccunt).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor("signed out", () -> prefs().getEmail().isEmpty());
        assertTrue(backend("user_api.php?cmd=login&password=secret&imei=&user-email=" + email).contains("\"result\":false"));
        assertTrue(controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        start();
        assertTrue(screen() instanceof Fragment_Login);
    }

    @Test
    public void aLargeLandscapePhotoUploadsInItsShape() throws Exception {
        signUp("Landscape");
        String me = prefs().getuserid();
        home(5);
        view(R.id.ic_add_image).performClick();
        // A 1600x1200 picture is stored as 1012x759, the same 4:3 shape: 1012 * 3 / 4 = 759.
        camera(1600, 1200);
        waitFor("photo uploaded", () -> new TableHelper().getProfilePhotos(controller.get()).size() == 1);
        java.awt.image.BufferedImage stored = ImageIO.read(new URL(data("getuserimages.php?userid=" + me).getJSONObject(0).getString("image")));
        assertEquals("1012x759", stored.getWidth() + "x" + stored.getHeight());
    }

    @Test
    public void aPhotoUploadOrVideoDeleteThatFailsSaysSo() throws Exception {
        signUp("Unlucky");
        String me = prefs().getuserid();
        // A video with one-byte contents is uploaded straight to the backend, so the Videos tab
        // has a row to delete.
        upload("file_upload.php", "user_id", me, "title", "My clip", "uploadfile", new byte[]{1}, "thumb", new byte[]{1});
        home(5);
        view(R.id.videos).performClick();
        GridView videos = (GridView) view(R.id.videogrid);
        waitFor("the video listed", () -> videos.getAdapter().getCount() == 1);
        offline();
        // Offline, the delete shows the error alert, and no progress dialog is left showing.
        videos.getAdapter().getView(0, null, videos).findViewById(R.id.delete).performClick();
        waitFor("the message", () -> messageShown("Oops. Something went wrong. Please try again..."));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        press(DialogInterface.BUTTON_POSITIVE);

        // the device has no network: a photo upload says so and adds nothing
        shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network at all, the photo upload shows the connection message, shows no
        // toast, and stores no photo.
        view(R.id.ic_add_image).performClick();
        camera();
        waitFor("the message", () -> messageShown("Please check your internet connection"));
        assertEquals(null, ShadowToast.getLatestToast());
        assertEquals(0, new TableHelper().getProfilePhotos(controller.get()).size());
    }
}
