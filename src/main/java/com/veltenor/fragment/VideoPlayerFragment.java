/*
 * Plays a video from a URI given through setTargetUri and sets up the activity toolbar so its
 * profile icon opens that user's profile. setTargetUri has to be called before the view is
 * created. Without a URI, the layout is returned with no player set up and the toolbar left
 * unchanged. While the video loads, a cancelable progress dialog is shown, and the prepared
 * callback closes it before seeking and starting playback.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.veltenor.MainActivity;
import com.veltenor.R;

public class VideoPlayerFragment extends BaseFragment {

    // Declare variables
    private ProgressDialog progressDialog;
    /**
     * This is the playback offset in milliseconds applied once the video is prepared. A value of 0
     * means start from the beginning; any other value means seek there and stay paused.
     */
    private int position = 0;
    private MediaController mediaControls;
    private View rootView;
    private VideoView myVideoView;
    Uri targetUri;
    private Activity activity;
    private String userid;

    public void setTargetUri(Uri uri, String userid) {
        targetUri = uri;
        this.userid = userid;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_player_fragment, null);
        if (targetUri == null)
            return rootView;


        // Once created, the controller is kept, so a recreated view reuses the same instance.
        if (mediaControls == null) {
            // create an object of media controller
            mediaControls = new MediaController(getActivity());
        }
        activity = getActivity();
        activity.findViewById(R.id.ic_list).setVisibility(View.GONE);
        activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
        activity.findViewById(R.id.edit).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        // Because this is set after the earlier hide, the profile icon ends up visible. Tapping it
        // opens Fragment_Profile for the user id passed to setTargetUri.
        activity.findViewById(R.id.userprofile).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.userprofile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userid);
                fragment_profile.setArguments(bundle);
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.setFragmentVisible(fragment_profile, "profile");
            }
        });
        myVideoView = (VideoView) rootView.findViewById(R.id.video_view);

        // Create a progress dialog
        progressDialog = new ProgressDialog(activity);
        // Set progress dialog message
        progressDialog.setMessage("Flirting...");
        // The dialog is cancelable so the user can dismiss it during a slow load. Dismissing it
        // does not stop preparation.
        progressDialog.setCancelable(true);
        // Show progress dialog
        progressDialog.show();

        // Errors from attaching the controls or setting the source are only logged, and setup
        // carries on with focus and the prepared listener.
        try {
            // Attach the controls and load the video
            myVideoView.setMediaController(mediaControls);
            myVideoView.setVideoURI(targetUri);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        myVideoView.requestFocus();

        // When the video file ready for playback.
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                progressDialog.dismiss();
                // Restore the saved playback position
                myVideoView.seekTo(position);

                // With position 0, seekTo(0) followed by start plays from the beginning. With,
                // say, 5000, the video would show the frame at five seconds and wait paused for
                // the controls.
                if (position == 0) {
                    myVideoView.start();
                } else {
                    myVideoView.pause();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Back always leads to the flirt screen, however this one was reached.
        mainActivity.setFragmentVisible(new Fragment_Flirt(), "flirt");
    }
}
