/*
 * Tests the Flirt video list opened from home tile 4, using videos uploaded straight through the
 * backend under uniquely named users. openFlirt signs up a new user for each test and waits for
 * the uploader's row; find locates it by the uploader's name, and row builds a fresh view for a
 * position. The tests then check the row's counts, like and likers dialog, comment dialog,
 * playback and profile links, and the error message when requests fail. Because each test has its
 * own uploader and a newly created video, like and comment counts start at zero.
 */
package com.veltenor;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltenor.adapter.FlirtVideoListAdapter;
import com.veltenor.fragment.FlirtComment;
import com.veltenor.fragment.Fragment_Flirt;
import com.veltenor.fragment.Fragment_Profile;
import com.veltenor.fragment.VideoPlayerFragment;
import com.veltenor.helper.FlirtVideoItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Flirt screen, opened from the home, on videos other users uploaded from their profiles. */
public class FlirtTest extends AppTestBase {

    /** Uploads a video for a user straight to the backend, as their profile screen does. */
    private static void uploadVideo(String userId) throws Exception {
        // The file and thumbnail bytes are short placeholder text rather than real media; the
        // check is only that the backend answers with result true.
        assertTrue(upload("file_upload.php", "user_id", userId, "title", "My clip", "uploadfile", "video".getBytes(UTF_8),
                "thumb", "thumb".getBytes(UTF_8)).contains("\"result\":true"));
    }

    /** Signs up, opens Flirt from the home and waits for the video of the uploader; returns its position. */
    private int openFlirt(String uploader) {
        // Sign-up ends on the home, whose grid tile 4 opens Flirt.
        signUp("Flirter");
        connectChat(); // profiles opened from Flirt add their user to the chat roster
        ((GridView) screen().getView().findViewById(R.id.gridView)).performItemClick(null, 4, 4);
        // The list loads asynchronously, so the wait covers both the screen switch and the
        // uploader's row appearing.
        waitFor("the flirt videos", () -> screen() instanceof Fragment_Flirt && find(uploader) >= 0);
        return find(uploader);
    }

    private ListView list() {
        return screen().getView().findViewById(R.id.listview);
    }

    private int find(String uploader) {
        // Returns the first row whose name equals the uploader, or -1 when the adapter is not set
        // yet or holds no such row.
        ListAdapter a = list().getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++)
            if (uploader.equals(((FlirtVideoItem) a.getItem(i)).getName())) return i;
        return -1;
    }

    private View row(int i) {
        // A null convertView makes the adapter inflate and bind a new row each time.
        return list().getAdapter().getView(i, null, list());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void uploadedVideoIsListedWithItsUploaderAndPlays() throws Exception {
        String uploader = unique("Uploader"), id = otherUser(uploader);
        uploadVideo(id);
        int i = openFlirt(uploader);
        View row = row(i);
        // A new video shows its uploader's name and zero likes and comments.
        assertEquals(uploader, text(row, R.id.userName));
        assertEquals("0", text(row, R.id.likecount));
        assertEquals("0", text(row, R.id.commentcount));

        // The grid is clicked at the same position as the list row, so both views must share the
        // adapter's order.
        GridView grid = screen().getView().findViewById(R.id.flirtGrid);
        grid.performItemClick(null, i, i);
        idle();
        assertTrue(screen() instanceof VideoPlayerFragment);
        // The player's userprofile button opens the uploader's profile, with their id passed as
        // the user_id argument.
        controller.get().findViewById(R.id.userprofile).performClick();
        idle();
        assertTrue(screen() instanceof Fragment_Profile);
        assertEquals(id, screen().getArguments().getString("user_id"));
    }

    @Test
    public void aLikeCountsAndListsTheLiker() throws Exception {
        String uploader = unique("Liked"), id = otherUser(uploader);
        uploadVideo(id);
        View row = row(openFlirt(uploader));
        // A like sets the count to 1 and switches the icon to the one created from ic_liked.
        row.findViewById(R.id.like).performClick();
        waitFor("the like", () -> text(row, R.id.likecount).equals("1"));
        assertEquals(R.drawable.ic_liked, shadowOf(((ImageView) row.findViewById(R.id.like)).getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.laylikecount).performClick();
        // The likers dialog lives in the adapter's static dialog field; its only entry is the user
        // signed up in openFlirt.
        ListView likers = FlirtVideoListAdapter.dialog.findViewById(R.id.likeuserlist);
        waitFor("the likers", () -> likers.getAdapter() != null && likers.getAdapter().getCount() == 1);
        assertEquals("Flirter", text(likers.getAdapter().getView(0, null, likers), R.id.username));
    }

    @Test
    public void aCommentIsAddedAndListedAndAnEmptyOneRefused() throws Exception {
        String uploader = unique("Commented"), id = otherUser(uploader);
        uploadVideo(id);
        View row = row(openFlirt(uploader));
        // The comment button opens a dialog held in the adapter's static dialog field.
        row.findViewById(R.id.connect_comment).performClick();
        Dialog dialog = FlirtVideoListAdapter.dialog;
        assertTrue(dialog.isShowing());

        // Sending with an empty field shows an alert, and the backend's comment list for the video
        // stays empty.
        dialog.findViewById(R.id.sendmessage).performClick();
        idle();
        assertEquals("Please Enter Comment", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(backend("video_comment_list.php?videoid=" + ((FlirtVideoItem) list().getAdapter().getItem(find(uploader))).getId())
                .contains("\"data\":[]"));

        ((EditText) dialog.findViewById(R.id.edtcomment)).setText("Nice moves & more");
        // The text includes "&", so it must survive the request's encoding. After sending, the
        // list shows the comment and the field is cleared.
        dialog.findViewById(R.id.sendmessage).performClick();
        ListView comments = dialog.findViewById(R.id.listcomments);
        waitFor("the comment", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
        View c = comments.getAdapter().getView(0, null, comments);
        assertEquals("Flirter", text(c, R.id.username));
        assertEquals("Nice moves & more", text(c, R.id.chatmsg));
        assertEquals("", ((EditText) dialog.findViewById(R.id.edtcomment)).getText().toString());

        // Clicking a comment opens its author's profile and dismisses the comment dialog.
        c.performClick();
        idle();
        assertTrue(screen() instanceof Fragment_Profile);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withoutANetworkFlirtSaysSoAndImagesElsewhereStillLoad() throws Exception {
        signUp("Offline");
        // Once offline, opening Flirt shows the error alert instead of a list.
        offline();
        ((GridView) screen().getView().findViewById(R.id.gridView)).performItemClick(null, 4, 4);
        waitFor("the message", () -> messageShown("Oops. Something went wrong. Please try again..."));
        File picture = new File(controller.get().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView shown = new ImageView(controller.get());
        ImageLoader.getInstance().displayImage("file://" + picture.getPath(), shown);
        waitFor("the picture shown", () -> shown.getDrawable() != null);
    }

    @Test
    public void theCommentScreenTakesASendAfterItsListFailedToLoad() throws Exception {
        signUp("Commenter");
        offline();
        // The comment dialog fragment is shown on its own with a video id and uploader name as
        // arguments; offline, its list load fails with the error alert.
        FlirtComment comments = new FlirtComment();
        Bundle args = new Bundle();
        args.putString("id", "1");
        args.putString("user_name", "Uploader");
        comments.setArguments(args);
        comments.show(controller.get().getFragmentManager(), "comments");
        waitFor("the list failed", () -> messageShown("Oops. Something went wrong. Please try again..."));
        // The error alert is dismissed, so the message awaited after the send can only come from a
        // new one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ((EditText) comments.getView().findViewById(R.id.edtcomment)).setText("Hello");
        // A send after the failed load is still attempted and reports its own failure.
        comments.getView().findViewById(R.id.sendmessage).performClick();
        waitFor("the send failed", () -> messageShown("Oops. Something went wrong. Please try again..."));
    }
}
