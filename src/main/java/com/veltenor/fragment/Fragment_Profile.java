/*
 * Shows a profile screen inside MainActivity. It shows either the signed-in user's own profile,
 * filled from Appprefence, or another user's profile, fetched from the server using the user_id
 * given to setArguments. setArguments has to run before onCreateView, because onCreateView
 * compares userId with the stored id to pick setvalues or getProfile and to set isVisit. isVisit
 * then decides whether the photo and video tabs read the local TableHelper cache before asking the
 * server. Picked or captured media comes back through onActivityResult by request code. Pictures
 * are shrunk by compressImage and sent by the Upload or Uploaduserpic tasks through
 * executeMultipartPost, and videos are sent by UploadVideo, which shows a progress notification.
 * Favorite, block, view, delete and list actions are Volley GET requests placed on the shared
 * application request queue.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.adapter.UserPhotosAdapter;
import com.veltenor.adapter.UserVideoAdapter;
import com.veltenor.helper.AndroidMultiPartEntity;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.Appprefence;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.helper.NearbyHelper;
import com.veltenor.helper.UserPhotoHelper;
import com.veltenor.helper.UserVideoHelper;
import com.veltenor.view.ExpandableHeightGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no data beyond its views and the per-profile fields below; every network reply is written
 * straight into the views bound by init, so init must have run before any request is sent.
 */
public class Fragment_Profile extends BaseFragment {

    /**
     * Host activity, cached in onCreateView and used by every listener, adapter and AsyncTask
     * callback for dialogs, content queries and casts to MainActivity or MyApplication.
     */
    private Activity activity;
    private View rootView;
    private TextView nameyear;
    private TextView aboutMe;
    private TextView username;
    /**
     * Phone identifier of the viewed user, filled only by getProfile; the chat and block actions
     * build the chat address from it, so it stays empty until the profile reply has arrived.
     */
    private String imei = "";
    /**
     * Picture URL of the viewed user, taken from the favimage field in getProfile and copied into
     * the local contact row when a chat is opened.
     */
    private String userImage = "";
    private TextView City;
    private TextView txtabout;
    /**
     * Detail labels; setvalues and getProfile give most of them a ":  " prefix followed by the
     * value, so an empty value still shows the prefix.
     */
    private TextView ethnicity, bodyType, classification, here_for, have_kids, occupation, zip_code, parent, education, smoke, drink, describe_yourself, exercise, hobby;
    private TextView political_view;
    private TextView fav_movie;
    private TextView ideal_sport;
    private TextView relationalStatus;
    private TextView zodiacSign;
    /**
     * Round profile picture; tapping it enlarges the current image for a visited profile or opens
     * the picture picker for the user's own profile.
     */
    private CircleImageView imageView;
    /**
     * Online dot, made visible by getProfile only when the roster reports the viewed user as
     * available.
     */
    private ImageView online;
    /**
     * addfavrite and addblock keep their state in their label text; the click handlers compare the
     * current label to choose between add and remove.
     */
    private Button addfavrite, addblock, btnread_more;
    /**
     * Extra detail table that the read-more button shows and hides.
     */
    private TableLayout view_more_detail;
    private SegmentedGroup segmentedGroup;
    private UserPhotosAdapter adapter;
    /**
     * Id of the profile to show, set by setArguments; an empty value, or one equal to the stored
     * user id, means the user's own profile.
     */
    private String userId = "";
    private ExpandableHeightGridView photos_grid, video_grid;
    private UserVideoAdapter videoAdapter;
    private ImageButton ic_add_photos;
    private ImageButton ic_add_video;
    /**
     * Value of the blocked argument; any non-blank value hides the chat icon in init.
     */
    private String block = "";
    /**
     * Server id of the viewed profile, set by getProfile and used as the favorite or block target
     * when the screen was opened from chat; the gallery branch of onActivityResult with request
     * code 5 also writes the picked media id here.
     */
    private String id = "";
    /**
     * Non-blank when the screen was opened from a chat; it makes the favorite and block actions
     * target id instead of userId.
     */
    private String from_chat = "";
    private String imagePath = "";
    /**
     * Path of the last profile picture handed to the Upload task, set by the camera branch and by
     * the crop branch of onActivityResult.
     */
    private String imgProfilePath = null;
    /**
     * Path of the last extra picture handed to the Uploaduserpic task, set by request codes 4 and
     * 5.
     */
    private String userpicturespath = null;
    private int MEDIA_TYPE_VIDEO = 1;
    private int PIC_CROP = 10;
    /**
     * Optional preview picture; it is read only in onCreateView, so setBitmap has to be called
     * before the view is created for it to appear.
     */
    private Bitmap bitmap;
    /**
     * False for the user's own profile and true for anyone else's; it is set in onCreateView, and
     * the photo and video loaders unbox it, so they rely on the view having been created first.
     */
    private Boolean isVisit;
    /**
     * Display settings used by the ImageLoader calls in this class, with the same placeholder for
     * loading, an empty URI and a failed load, and with memory and disk caching.
     */
    private DisplayImageOptions options;

    private ApplicationHelper applicationHelper;

    /**
     * Stores a picture that onCreateView shows at once for a visited profile, so something is on
     * screen while getProfile is still waiting for its reply.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; every lookup in init and later handlers goes through this
        // rootView.
        rootView = inflater.inflate(R.layout.new_profile, null);
        activity = getActivity();
        // The helper is kept for the dialogs shown by the network callbacks; setTypeFace is
        // applied to the whole inflated view tree.
        applicationHelper = new ApplicationHelper(activity);
        applicationHelper.setTypeFace((ViewGroup) rootView, "AvenirLTStd-Light.otf");

        // init has to come before the branch below, because setvalues, getProfile and the preview
        // bitmap all write into views that init binds.
        init();
        // The toolbar and its icons belong to the activity and are shared with other fragments, so
        // each icon is set again here to match the profile screen.
        activity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.ic_delete).setVisibility(View.GONE);
        activity.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.logo).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_list).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter_mymatch).setVisibility(View.GONE);
        activity.findViewById(R.id.menu).setVisibility(View.GONE);
        activity.findViewById(R.id.userprofile).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_filter).setVisibility(View.GONE);
        activity.findViewById(R.id.ic_logout).setVisibility(View.GONE);

        Appprefence appprefence = new Appprefence(activity);
        // Own-profile test: an empty userId, or one equal to the stored id, counts as the user's
        // own profile. For example, userId "42" with stored id "42" also shows the edit controls
        // and local data.
        if ((userId.trim().length() == 0) || userId.equals(appprefence.getuserid())) {
            activity.findViewById(R.id.edit).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ic_add_image).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ic_add_video).setVisibility(View.VISIBLE);
            isVisit = false;
            // The edit icon replaces this screen with the edit-profile fragment through
            // MainActivity.
            activity.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) activity).setFragmentVisible(new Fragment_Edit_Profile(), "update_profile");
                }
            });
            // Initialises the ImageLoader singleton before setvalues calls displayImage; the
            // visited-profile branch does not initialise it here.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).build();
            ImageLoader.getInstance().init(config);
            setvalues();
        } else {
            isVisit = true;
            activity.findViewById(R.id.edit).setVisibility(View.GONE);
            // The preview stays visible until getProfile's reply loads the server picture into the
            // same view.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
            // Besides filling the labels, getProfile sets id, imei and userImage, and the favorite
            // and block labels that the buttons' handlers depend on.
            getProfile();

        }


        // Closes any soft keyboard left open by the previous screen, using this view's window
        // token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        ((TextView) activity.findViewById(R.id.txtTitle)).setText("PROFILE");

        // Built after setvalues has already run, so it applies to the ImageLoader calls made
        // later, such as getProfile's reply and the Upload task.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_profile_image)
                .showImageForEmptyUri(R.drawable.ic_profile_image)
                .showImageOnFail(R.drawable.ic_profile_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return rootView;
    }

    // set localdate
    private void setvalues() {

        // Fills every label from locally stored values only; no request is made for the user's own
        // profile.
        Appprefence appprefence = new Appprefence(activity);
        aboutMe.setText(appprefence.getabout_me());
        txtabout.setText("About " + appprefence.getname());
        username.setText(appprefence.getname());
        relationalStatus.setText(":  " + appprefence.getrel_status());
        City.setText(":  " + appprefence.getcity());
        ethnicity.setText(":  " + appprefence.getethnicity());
        bodyType.setText(":  " + appprefence.getblood_type());
        zodiacSign.setText(":  " + appprefence.getzodiac_sign());
        classification.setText(":  " + appprefence.getClassification());
        here_for.setText(":  " + appprefence.getHere_for());
        have_kids.setText(":  " + appprefence.getkids());
        occupation.setText(":  " + appprefence.getprofession());
        zip_code.setText(":  " + appprefence.getzip_code());
        parent.setText(":  " + appprefence.getparent());
        education.setText(":  " + appprefence.geteducation());
        smoke.setText(":  " + appprefence.getsmoke());
        drink.setText(":  " + appprefence.getdrink());
        political_view.setText(":  " + appprefence.getpolitical_view());
        exercise.setText(":  " + appprefence.getexercise());
        fav_movie.setText(":  " + appprefence.getfav_movies());
        ideal_sport.setText(":  " + appprefence.getideal_spot());
        describe_yourself.setText(":  " + appprefence.getdescribe_yourself());
        hobby.setText(":  " + appprefence.gethobbies());
        // A non-empty city replaces the prefixed text with "city, state". For example, Austin and
        // TX give "Austin, TX", while an empty city keeps ":  " and nothing more.
        if (appprefence.getcity().length() != 0) {
            City.setText(appprefence.getcity() + ", " + appprefence.getstate());
        }
        // Age "0" is treated as unknown: "Ann, 0" is replaced by "Ann".
        nameyear.setText(appprefence.getname() + ", " + appprefence.getage());
        if (appprefence.getage().equals("0")) {
            nameyear.setText(appprefence.getname());
        }
        // Picture order: a locally saved file path comes first, then the stored URL, then the
        // built-in placeholder when both are empty.
        if (appprefence.getImagePath().trim().length() == 0) {
            String image = appprefence.getImage();

            if (image.toString().length() > 0) {
                ImageLoader.getInstance().displayImage(image, imageView, options);
            } else {
                imageView.setImageResource(R.drawable.ic_profile_image);
            }
        } else {
            // decodeFile returns null when the saved file is missing or cannot be decoded, which
            // falls back to loading the stored URL.
            Bitmap bitmap = BitmapFactory.decodeFile(appprefence.getImagePath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                String image = appprefence.getImage();
                ImageLoader.getInstance().displayImage(image, imageView, options);
            }
        }

        // The favorite and block buttons never apply to the user's own profile; getProfile makes
        // them visible for other users.
        addfavrite.setVisibility(View.GONE);
        addblock.setVisibility(View.GONE);
    }

    /**
     * Binds the views, wires every click handler and builds both grid adapters; it runs once per
     * created view, before the data is loaded.
     */
    private void init() {
        username = (TextView) rootView.findViewById(R.id.txtusername);
        aboutMe = (TextView) rootView.findViewById(R.id.about_me);
        nameyear = (TextView) rootView.findViewById(R.id.nameyear);
        City = (TextView) rootView.findViewById(R.id.city);
        relationalStatus = (TextView) rootView.findViewById(R.id.txtstatus);
        imageView = (CircleImageView) rootView.findViewById(R.id.profile_image);
        ethnicity = (TextView) rootView.findViewById(R.id.txtethnicity);
        bodyType = (TextView) rootView.findViewById(R.id.txtbodytype);
        classification = (TextView) rootView.findViewById(R.id.txtclassification);
        here_for = (TextView) rootView.findViewById(R.id.txtherefor);
        have_kids = (TextView) rootView.findViewById(R.id.txthavekids);
        occupation = (TextView) rootView.findViewById(R.id.txtoccupation);
        online = (ImageView) rootView.findViewById(R.id.online);
        zip_code = (TextView) rootView.findViewById(R.id.txtzipcode);
        parent = (TextView) rootView.findViewById(R.id.txtparent);
        education = (TextView) rootView.findViewById(R.id.txteducation);
        smoke = (TextView) rootView.findViewById(R.id.txtsmoke);
        drink = (TextView) rootView.findViewById(R.id.txtdrink);
        hobby = (TextView) rootView.findViewById(R.id.txthobbies);
        political_view = (TextView) rootView.findViewById(R.id.txtpoliticalview);
        txtabout = (TextView) rootView.findViewById(R.id.txtabout);
        exercise = (TextView) rootView.findViewById(R.id.txtexercise);
        fav_movie = (TextView) rootView.findViewById(R.id.txtfav_movie);
        ideal_sport = (TextView) rootView.findViewById(R.id.txtidel_spot);
        describe_yourself = (TextView) rootView.findViewById(R.id.txtdesself);
        btnread_more = (Button) rootView.findViewById(R.id.read_more);
        zip_code = (TextView) rootView.findViewById(R.id.txtzipcode);
        zodiacSign = (TextView) rootView.findViewById(R.id.txtzodiac);

        addfavrite = (Button) rootView.findViewById(R.id.addfavorite);
        addblock = (Button) rootView.findViewById(R.id.add_to_block);
        view_more_detail = (TableLayout) rootView.findViewById(R.id.view_more_detail);
        segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.radiogroup);
        ic_add_photos = (ImageButton) rootView.findViewById(R.id.ic_add_image);
        ic_add_video = (ImageButton) rootView.findViewById(R.id.ic_add_video);
        // The non-null tag makes changeReadmore set the label to "Read More..." and clear the tag.
        // performClick runs before the listener below is attached, so it does not toggle the
        // table; the net effect is the collapsed label with a null tag.
        btnread_more.setTag("dfxddx");
        changeReadmore(btnread_more);
        btnread_more.performClick();

        ic_add_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadimage();
            }
        });
        ic_add_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectvideo();

            }
        });

        // A null tag means collapsed: the table is shown and changeReadmore switches to "Hide"
        // with a tag. A non-null tag hides the table and switches back.
        btnread_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() == null) {
                    view_more_detail.setVisibility(View.VISIBLE);
                    changeReadmore(v);
                } else {
                    view_more_detail.setVisibility(View.GONE);
                    changeReadmore(v);
                }
            }
        });

        // Resolves the effective profile id: the passed userId, or the stored own id when it is
        // blank. The result feeds the video adapter and, through resolvedUserId, the contact rows
        // built by the chat and block handlers.
        String userid = "";
        if (userId.toString().trim().length() != 0 && userId != null) {
            userid = userId;
        } else {
            Appprefence appprefence = new Appprefence(activity);
            userid = appprefence.getuserid();

        }

        // A blocked relation hides the chat icon; without the argument the icon is shown.
        if (block != null && block.toString().trim().length() > 0) {
            activity.findViewById(R.id.img_chat).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.img_chat).setVisibility(View.VISIBLE);
        }


        // Video grid adapter built here. getUservideo may later replace it with a new adapter, so
        // handlers should not keep a reference to this instance.
        videoAdapter = new UserVideoAdapter(activity, userid) {
            @Override
            public void playVideo(UserVideoHelper helper) {
                Intent in1 = new Intent(Intent.ACTION_VIEW);
                in1.setDataAndType(Uri.parse(helper.url), "video/*");
                startActivity(in1);
            }

            @Override
            public void delete(final UserVideoHelper userVideoHelper) {
                // The video id is substituted into the delete endpoint's query string, and the
                // request is sent as a GET.
                String url = "http://app-server.example/gtalk/deleteuservideo.php?videoid={videoid}";
                url = url.replace("{videoid}", userVideoHelper.id);
                Log.d("videourl", url);
                // The progress dialog is closed in both the success and the error callback, so a
                // failed delete still removes it.
                final Dialog progressDialog = applicationHelper.showProgressDialog(activity, false);
                progressDialog.show();
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only the local cache row depends on result being true; the server's
                            // message is shown either way.
                            if (jsonObject.getBoolean("result"))
                                new TableHelper().deleteVideo(activity, userVideoHelper.id);
                            Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                            // After the message is dismissed a new profile fragment replaces this
                            // one, so the grids are rebuilt from scratch.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    MainActivity mainActivity = (MainActivity) activity;
                                    mainActivity.setFragmentVisible(new Fragment_Profile(), "nearby");
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        applicationHelper.showMessageDialog(error.toString());
                    }
                });
                MyApplication.getInstance().addToRequestQueue(stringRequest, "deletevideo");

            }
        };
        // Photo grid adapter. A tap copies every item currently in the adapter into a list, so the
        // viewer can page through all photos, and opens the viewer on the tapped URL and id.
        adapter = new UserPhotosAdapter(activity) {
            @Override
            public void onImageClick(UserPhotoHelper helper) {
                Fragment_ImageViewer fragment_imageViewer = new Fragment_ImageViewer();
                ArrayList<UserPhotoHelper> userPhotoHelpers = new ArrayList<>();
                for (int i = 0; i < adapter.getCount(); i++) {
                    userPhotoHelpers.add(adapter.getItem(i));
                }
                fragment_imageViewer.setAdapter(userPhotoHelpers);
                Appprefence appprefence = new Appprefence(activity);
                Bundle bundle = new Bundle();
                bundle.putString(Fragment_ImageViewer.IMAGE, helper.url);
                bundle.putString(Fragment_ImageViewer.IMAGEID, helper.id);
                // The viewer receives the profile owner's id: the visited userId, or the stored
                // own id for the user's own profile.
                if (userId != null && userId.length() != 0) {
                    bundle.putString(Fragment_ImageViewer.USERID, userId);
                } else {
                    bundle.putString(Fragment_ImageViewer.USERID, appprefence.getuserid());
                }
                fragment_imageViewer.setArguments(bundle);
                ((MainActivity) activity).setFragmentVisible(fragment_imageViewer, "imageView");
            }
        };

        photos_grid = (ExpandableHeightGridView) rootView.findViewById(R.id.imagegrid);
        video_grid = (ExpandableHeightGridView) rootView.findViewById(R.id.videogrid);
        // Both grids are expanded to their full height so they lay out inside the scrolling page
        // without scrolling themselves.
        video_grid.setAdapter(videoAdapter);
        video_grid.setExpanded(true);
        photos_grid.setAdapter(adapter);
        photos_grid.setExpanded(true);
        // The three segments each show one section and hide the other two; the photos and videos
        // tabs reload their lists each time they are selected.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.detail:
                        rootView.findViewById(R.id.profle_photo).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.image_grid).setVisibility(View.GONE);
                        rootView.findViewById(R.id.video_grid).setVisibility(View.GONE);
                        // Clearing the tag and then calling changeReadmore sets the tag and the
                        // "Hide" label. The performClick that follows, with the listener now
                        // attached, hides the table and restores "Read More...", so choosing
                        // Details always starts collapsed.
                        btnread_more.setTag(null);
                        changeReadmore(btnread_more);
                        btnread_more.performClick();
                        break;
                    case R.id.photos:
                        rootView.findViewById(R.id.profle_photo).setVisibility(View.GONE);
                        rootView.findViewById(R.id.image_grid).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.video_grid).setVisibility(View.GONE);
                        getUserphotos();


                        break;
                    case R.id.videos:
                        rootView.findViewById(R.id.profle_photo).setVisibility(View.GONE);
                        rootView.findViewById(R.id.image_grid).setVisibility(View.GONE);
                        rootView.findViewById(R.id.video_grid).setVisibility(View.VISIBLE);
                        getUservideo();
                        break;
                }
            }
        });

        // Tapping the picture on a visited profile opens it enlarged in a dialog; on the user's
        // own profile it opens the profile-picture picker.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userId.toString().length() != 0 && userId != null) {
                    loadPhoto(imageView, 200, 200);
                } else {
                    selectImage();
                }
            }
        });

        // Final copy so the anonymous chat and block handlers below can capture the resolved id.
        final String resolvedUserId = userid;
        // Chat only applies to another user's profile; on the user's own profile the icon leads to
        // the nearby list instead.
        activity.findViewById(R.id.img_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) activity;
                Appprefence appprefence = new Appprefence(activity);
                if (userId.trim().length() != 0 && !userId.equals(appprefence.getuserid())) {
                    Fragment_Chat fragment_chat = new Fragment_Chat();

                    ExceptionHandler.appendLog("fragment_profile" + username.getText());
                    // The chat address is imei plus a fixed server suffix; imei is empty until
                    // getProfile has answered.
                    String imei1 = imei + "@im.example";
                    fragment_chat.setUser(imei1, username.getText().toString().trim());
                    fragment_chat.setCurrentUserId(userId);
                    ExceptionHandler.appendLog("fragment_profile_user" + username.getText().toString());
                    try {
                        MyApplication myApplication = (MyApplication) activity.getApplication();
                        XMPPTCPConnection xmpptcpConnection = myApplication.getXMPPConnection();
                        Roster roster = Roster.getInstanceFor(xmpptcpConnection);
                        // Sets accept_all as the static default roster subscription mode, then
                        // adds the user to the roster and sends a subscribe presence, before the
                        // chat opens.
                        Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
                        roster.createEntry(imei1, username.getText().toString(), null);
                        Presence pres = new Presence(Presence.Type.subscribe);
                        pres.setTo(imei1);
                        xmpptcpConnection.sendPacket(pres);

                        ExceptionHandler.appendLog("fragment_profilesend package");
                        NearbyHelper friendHelper = new NearbyHelper();
                        friendHelper.imei = imei;
                        friendHelper.id = resolvedUserId;
                        friendHelper.userPhotos = userImage;
                        friendHelper.username = username.getText().toString().trim();
                        // A blank displayed name falls back to the imei, so the stored contact
                        // always has some label.
                        if (friendHelper.username == null || friendHelper.username.trim().length() == 0)
                            friendHelper.username = friendHelper.imei;
                        TableHelper tableHelper = new TableHelper();
                        ExceptionHandler.appendLog("in FragmentProfile() " + imei);
                        // Prevents a second local contact row for the same imei when the chat is
                        // opened again.
                        if (!tableHelper.isAlreadyInserted(activity, friendHelper.imei))
                            new TableHelper().insertUser(activity, friendHelper);

                        mainActivity.setFragmentVisible(fragment_chat, "chat");
                        ExceptionHandler.appendLog("fragment_profilechat open");

                    } catch (SmackException.NotLoggedInException e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog(e);
                        MyApplication myApplication = (MyApplication) activity.getApplication();
                        myApplication.createNewAccount();
                    } catch (SmackException.NoResponseException e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog(e);
                    } catch (XMPPException.XMPPErrorException e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog(e);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog(e);
                    }
                } else {
                    mainActivity.setFragmentVisible(new Fragment_nearby(), "nearby");
                }

            }
        });

        // The label holds the state: the add label means the user is not yet a favorite. Any other
        // text, such as "Remove", sends a remove request.
        addfavrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addfavrite.getText().equals("Add  to Dope chicks")) {
                    String url = "http://app-server.example/gtalk/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=add";
                    url = url.replace("{loginid}", new Appprefence(activity).getuserid());
                    // From chat, the target is the server id found by getProfile; otherwise it is
                    // the userId argument.
                    if (from_chat.trim().length() > 0) {
                        url = url.replace("{favoriteid}", id);
                    } else {
                        url = url.replace("{favoriteid}", userId);

                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The label flips as soon as the reply parses as JSON, and the
                                // server's message is shown in a dialog.
                                addfavrite.setText("Remove");
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            applicationHelper.showMessageDialog(error.toString());
                        }
                    });
                    MyApplication.getInstance().addToRequestQueue(stringRequest, "addfavourite");
                } else {
                    // The remove branch deletes the local favorite row before the request is sent,
                    // so the local table changes whether or not the server call succeeds.
                    String url = "http://app-server.example/gtalk/add_remove_favorite.php?loginid={loginid}&favoriteid={favoriteid}&type=remove";
                    url = url.replace("{loginid}", new Appprefence(activity).getuserid());

                    if (from_chat.trim().length() > 0) {
                        url = url.replace("{favoriteid}", id);
                        new TableHelper().deletefav(activity, id);
                    } else {
                        url = url.replace("{favoriteid}", userId);
                        new TableHelper().deletefav(activity, userId);
                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                addfavrite.setText("Add  to Dope chicks");
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Timeouts and missing connectivity get a generic retry message; any
                            // other Volley error is shown as its own text.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                            } else {
                                applicationHelper.showMessageDialog(error.toString());
                            }
                        }
                    });
                    MyApplication.getInstance().addToRequestQueue(stringRequest, "addfavourite");
                }
            }
        });
        // Same label-as-state toggle for the block relation; the add branch also hides the
        // favorite button, because a blocked user cannot be a favorite.
        addblock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addblock.getText().equals("Add to Haters")) {
                    String url = "http://app-server.example/gtalk/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=add";
                    url = url.replace("{loginid}", new Appprefence(activity).getuserid());
                    if (from_chat.trim().length() > 0) {
                        url = url.replace("{blockid}", id);
                    } else {
                        url = url.replace("{blockid}", userId);

                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                addblock.setText("Remove");
                                addfavrite.setVisibility(View.GONE);
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {

                                    }
                                });
                                // After a successful block request the blocked user gets a JSON
                                // chat message of type hater that carries both imeis, followed by
                                // a push notification sent through the application for iOS users.
                                String imei1 = imei + "@im.example";
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("type", "hater");
                                jsonObject1.put("imei", imei);
                                jsonObject1.put("from", new ApplicationHelper(activity).getimei());
                                jsonObject1.put("msg", "You're a hater");
                                MyApplication myApplication = (MyApplication) activity.getApplication();
                                myApplication.sendMsg(imei1, jsonObject1.toString(), "");
                                myApplication.sendPushNotificationToIOSUser(userId, "You're a hater", "hater");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                            } else {
                                applicationHelper.showMessageDialog(error.toString());
                            }
                        }
                    });
                    MyApplication.getInstance().addToRequestQueue(stringRequest, "addblock");
                } else {
                    // The remove branch clears the local hater row before the request is sent;
                    // when the reply arrives the favorite button comes back.
                    String url = "http://app-server.example/gtalk/add_remove_blockuser.php?loginid={loginid}&blockid={blockid}&type=remove";
                    url = url.replace("{loginid}", new Appprefence(activity).getuserid());
                    if (from_chat.trim().length() > 0) {
                        url = url.replace("{blockid}", id);
                        new TableHelper().deleteHater(activity, id);
                    } else {
                        url = url.replace("{blockid}", userId);
                        new TableHelper().deleteHater(activity, id);

                    }
                    StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                addblock.setText("Add to Haters");
                                addfavrite.setVisibility(View.VISIBLE);
                                Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });
                                NearbyHelper friendHelper = new NearbyHelper();
                                friendHelper.imei = imei;
                                friendHelper.id = resolvedUserId;
                                friendHelper.userPhotos = userImage;
                                friendHelper.username = username.getText().toString().trim();
                                if (friendHelper.username == null || friendHelper.username.trim().length() == 0)
                                    friendHelper.username = friendHelper.imei;
                                Log.d("username", username.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                            } else {
                                applicationHelper.showMessageDialog(error.toString());
                            }
                        }
                    });
                    MyApplication.getInstance().addToRequestQueue(stringRequest, "addblock");
                }
            }
        });
    }


    /**
     * Reads the screen's inputs: user_id into userId, from_chat only when present, and blocked
     * into block. All three are read later by onCreateView and init, so this has to be called
     * before the view is created.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        userId = args.getString("user_id");
        // A missing from_chat key keeps the empty default rather than storing null, so the trim
        // calls in the handlers have a string to work on.
        if (args.getString("from_chat") != null) {
            from_chat = args.getString("from_chat");
        }
        block = args.getString("blocked");

    }

    /**
     * Picker for adding an extra picture to the photo grid, not for the profile picture. The
     * camera writes to a fixed file on external storage under request code 4, and the gallery uses
     * request code 5. The results are started on the host activity.
     */
    private void uploadimage() {

        try {
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("profile Image");
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Options are matched by their text, so changing a label here also needs the
                    // comparison changed.
                    if (options[item].equals("Take Photo")) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "profileimage.jpg")));
                        activity.startActivityForResult(intent, 4);
                    } else if (options[item].equals("Choose from Gallery")) {
                        // Before KitKat GET_CONTENT is used; from KitKat on OPEN_DOCUMENT is used,
                        // whose result allows the persistable read permission that
                        // onActivityResult takes.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            activity.startActivityForResult(
                                    Intent.createChooser(intent, "Select Picture"),
                                    5);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                                    5);
                        }
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips the read-more button between two states: a null tag becomes "Hide" with a tag set, and
     * a set tag becomes "Read More..." with the tag cleared.
     */
    private void changeReadmore(View v) {
        if (v.getTag() == null) {
            ((TextView) v).setText("Hide");
            v.setTag("safdsaf");
        } else {
            ((TextView) v).setText("Read More...");
            v.setTag(null);
        }

    }

    /**
     * Video picker. Recording is limited to 15 seconds and returns under request code 3; a gallery
     * pick returns under request code 7, where its length is checked instead.
     */
    private void selectvideo() {

        try {
            final CharSequence[] options = {"Take Video", "Choose from Gallery", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Video");
            builder.setItems(options, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Video")) {

                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
                        // Quality extra 1 asks the camera for its higher-quality mode.
                        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); // high quality
                        activity.startActivityForResult(intent, 3);

                    } else if (options[item].equals("Choose from Gallery")) {

                        Intent intent = new Intent();
                        // Gallery intent for selecting videos
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        activity.startActivityForResult(Intent.createChooser(intent, "Select Video"), 7);
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();

        }


    }

    /**
     * Profile-picture picker. The camera writes a fixed temporary file and returns under request
     * code 1, and the gallery returns under request code 2, with the same version split as
     * uploadimage.
     */
    private void selectImage() {
        try {
            final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("profile Image");
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (options[item].equals("Take Photo")) {

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                        activity.startActivityForResult(intent, 1);
                    } else if (options[item].equals("Choose from Gallery")) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            activity.startActivityForResult(
                                    Intent.createChooser(intent, "Select Picture"),
                                    2);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");

                            activity.startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                                    2);
                        }
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on request code: 1 and 2 are the profile picture, 3 and 7 are videos, 4 and 5 are
     * extra pictures, and 1019 is a cropped profile picture. Only RESULT_OK is handled, and the
     * outer catch logs anything thrown by the branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    // Scans the external storage root for the file the camera wrote; if it is not
                    // found, f still points at the root directory.
                    File f = new File(Environment.getExternalStorageDirectory().toString());
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    // compressImage writes a smaller copy only for on-screen display; the original
                    // path goes to Upload, and executeMultipartPost compresses it again before
                    // sending.
                    Drawable d = Drawable.createFromPath(compressImage(f.toString()));
                    imgProfilePath = f.getPath();
                    Log.w("path of image", "" + f.getAbsolutePath());
                    // The tag holds the picture's absolute path as a String here, and a File in
                    // the gallery branch below.
                    imageView.setTag(f.getAbsolutePath());
                    imageView.setImageDrawable(d);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("http://app-server.example/gtalk/user_api.php?cmd=upload_profile_pic");
                    arrayList.add(imgProfilePath);
                    // Upload expects a two-element list: the endpoint at index 0 and the local
                    // file path at index 1.
                    new Upload().execute(arrayList);

                } else if (requestCode == 2) {
                    String imgPath = "";
                    Uri selectedImage = data.getData();

                    if (data != null && data.getData() != null) {
                        try {
                            // Opening and closing a descriptor checks that the URI can be read; an
                            // unreadable one throws FileNotFoundException, which the catch below
                            // logs.
                            ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(selectedImage, "r");
                            pfd.getFileDescriptor();
                            pfd.close();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // Keeps the read and write grants that came with the result, so
                                // the document URI stays usable after this call.
                                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                activity.getContentResolver().takePersistableUriPermission(selectedImage, takeFlags);

                                // The media id is the part after the colon in the last path
                                // segment: "image:57" gives "57", and a plain "57" gives "57".
                                String id = selectedImage.getLastPathSegment().split(":").length > 1 ? selectedImage.getLastPathSegment().split(":")[1] : selectedImage.getLastPathSegment().split(":")[0];

                                String[] imageColumns = {MediaStore.Images.Media.DATA};
                                String imageOrderBy = null;

                                Uri uri = null;
                                String state = Environment.getExternalStorageState();
                                // When external storage is not mounted the lookup uses the
                                // internal media table instead of the external one.
                                if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                                    uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                                } else {
                                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                }

                                // Finds the file path in the DATA column for that id; managedQuery
                                // leaves the cursor's lifetime to the activity. When no row
                                // matches, imgPath stays empty.
                                Cursor cursor = activity.managedQuery(uri, imageColumns,
                                        MediaStore.Images.Media._ID + "=" + id, null, imageOrderBy);

                                if (cursor.moveToFirst()) {
                                    imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                }
                            } else {
                                // Before KitKat the URI is queried directly; a null cursor means a
                                // plain file URI, whose path is used as it is.
                                Cursor cursor = activity.getContentResolver().query(selectedImage, null, null, null, null);
                                if (cursor == null) {
                                    imgPath = selectedImage.getPath();
                                } else {
                                    cursor.moveToFirst();
                                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                    imgPath = cursor.getString(idx);
                                    cursor.close();
                                }

                            }


                            Drawable d = Drawable.createFromPath(compressImage(imgPath));
                            imageView.setTag(new File(imgPath));
                            imageView.setImageDrawable(d);
                            ArrayList<String> arrayList = new ArrayList<>();
                            arrayList.add("http://app-server.example/gtalk/user_api.php?cmd=upload_profile_pic");
                            arrayList.add(imgPath);
                            new Upload().execute(arrayList);

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            ExceptionHandler.appendLog("filenotfoundcode2" + e.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                            ExceptionHandler.appendLog("code2catch" + e.toString());
                        } catch (Exception e) {
                            ExceptionHandler.appendLog(e);
                        }
                    }

                } else if (requestCode == 3) {
                    // The camera's content URI is turned into a file path and stored in fileUri,
                    // which UploadVideo reads in the background.
                    fileUri = data.getData();
                    try {

                        if (fileUri != null) {

                            fileUri = Uri.parse(getRealPathFromURI(fileUri));
                            Log.d("TAG", "Video saved to:\n" +
                                    fileUri);
                            Log.d("TAG", "Video path:\n" +
                                    fileUri.getPath());
                            // UploadVideo takes no arguments and reads the fileUri field set just
                            // above, so the field has to be assigned before execute.
                            new UploadVideo().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog("catch on result" + e.toString());
                    }
                } else if (requestCode == 4) {

                    // Looks for the file written by uploadimage's camera option; it is uploaded as
                    // an extra picture, not as the profile picture.
                    File f = new File(Environment.getExternalStorageDirectory().toString());
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("profileimage.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    userpicturespath = f.getPath();
                    Log.w("path of user photos", "" + f.getPath());
                    //execute the function to upload the image to the server


                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("http://app-server.example/gtalk/user_api.php?cmd=upload_user_pictures");
                    arrayList.add(userpicturespath);
                    Uploaduserpic uploaduserpic = new Uploaduserpic();
                    uploaduserpic.execute(arrayList);

                } else if (requestCode == 5) {

                    String picturePath = "";
                    // Resolves the gallery picture's path with the same two-step lookup as request
                    // code 2, but stores the media id in the id field.
                    Uri selectedImage = data.getData();

                    if (data != null && data.getData() != null) {
                        try {
                            ParcelFileDescriptor pfd = activity.getContentResolver().openFileDescriptor(selectedImage, "r");
                            pfd.getFileDescriptor();
                            pfd.close();

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                activity.getContentResolver().takePersistableUriPermission(selectedImage, takeFlags);

                                if (selectedImage.getLastPathSegment().split(":").length > 1) {
                                    id = selectedImage.getLastPathSegment().split(":")[1];
                                } else {
                                    id = selectedImage.getLastPathSegment().split(":")[0];
                                }


                                String[] imageColumns = {MediaStore.Images.Media.DATA};
                                String imageOrderBy = null;

                                Uri uri = null;
                                String state = Environment.getExternalStorageState();
                                if (!state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                                    uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                                } else {
                                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                }

                                Cursor cursor = activity.managedQuery(uri, imageColumns,
                                        MediaStore.Images.Media._ID + "=" + id, null, imageOrderBy);

                                if (cursor.moveToFirst()) {
                                    picturePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                }
                            } else {
                                Cursor cursor = activity.getContentResolver().query(selectedImage, null, null, null, null);
                                if (cursor == null) {
                                    picturePath = selectedImage.getPath();
                                } else {
                                    cursor.moveToFirst();
                                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                                    picturePath = cursor.getString(idx);
                                    cursor.close();
                                }

                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            ExceptionHandler.appendLog("filenotfoundcode5" + e.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                            ExceptionHandler.appendLog("Exception in code 5" + e.toString());
                        }
                    }

                    // If the lookup failed, picturePath is still empty when it is copied and
                    // uploaded.
                    userpicturespath = picturePath;
                    Log.w("path of user image", "" + picturePath);
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add("http://app-server.example/gtalk/user_api.php?cmd=upload_user_pictures");
                    arrayList.add(userpicturespath);
                    // The picked file is copied as profile.jpg into the app's profile folder on
                    // external storage through ApplicationHelper.copyFile before the upload
                    // starts.
                    File folder = new File(Environment.getExternalStorageDirectory(), "/GirlTalk/Profile/");
                    File speceficfile = new File(folder.getPath(), "profile.jpg");
                    ApplicationHelper.copyFile(userpicturespath, speceficfile.getPath());
                    Uploaduserpic uploaduserpic = new Uploaduserpic();
                    uploaduserpic.execute(arrayList);

                } else if (requestCode == 7) {
                    fileUri = data.getData();
                    // The picked video's content URI is turned into a file path, which is stored
                    // back into fileUri for UploadVideo.
                    String videopath = getRealPathFromURI(fileUri);
                    fileUri = Uri.parse(videopath);
                    // getDuration returns milliseconds, and integer division by 1000 truncates.
                    // For example, 301000 ms gives 301 and is rejected, while 300999 ms gives 300
                    // and is uploaded.
                    MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(videopath));
                    int duration = mp.getDuration();
                    mp.release();
                    if (duration / 1000 > 300) {
                        applicationHelper.showMessageDialog("Video size is too big");
                    } else {
                        new UploadVideo().execute();
                    }

                } else if (requestCode == 1019) {
                    // the cropped image comes back as a bitmap in the extras
                    try {
                        // The crop activity returns the cropped picture as a Bitmap under the data
                        // extra; it is saved as a JPEG by storeFile and uploaded as the profile
                        // picture.
                        Bundle extras = data.getExtras();
                        Bitmap thePic = extras.getParcelable("data");
                        ImageView picView = (ImageView) rootView.findViewById(R.id.profile_image);
                        Log.d("the pic", thePic.getWidth() + "h" + thePic.getHeight());
                        imgProfilePath = storeFile(thePic, "profile.jpg");
                        picView.setImageBitmap(thePic);


                        ArrayList<String> arrayList = new ArrayList<>();
                        arrayList.add("http://app-server.example/gtalk/user_api.php?cmd=upload_profile_pic");
                        arrayList.add(imgProfilePath);
                        new Upload().execute(arrayList);

                    } catch (Exception e) {
                        e.printStackTrace();
                        ExceptionHandler.appendLog("requestcode" + e.toString());
                        Log.d("unable", e.toString());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.appendLog("uploadpiccatchout" + e.toString());
        }

    }

    /**
     * Asks a crop activity for a square crop that is 200 dp on a side in pixels, returned as data
     * under request code 1019. For example, at a density of 2.0 this is 400 by 400 px. A device
     * without such an activity gets a toast.
     */
    private void performCrop(Uri picUri) {
        // take care of exceptions
        try {

            //call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");

            //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");

            //set crop properties
            cropIntent.putExtra("crop", "true");

            //indicate aspect of desired crop
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);

            //indicate output X and Y
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
            Log.d("w", "" + width);
            cropIntent.putExtra("outputX", width);
            cropIntent.putExtra("outputY", width);

            //retrieve data on return
            cropIntent.putExtra("return-data", true);

            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(cropIntent, 1019);
        } catch (ActivityNotFoundException anfe) {
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
            ExceptionHandler.appendLog("performcrop" + anfe);
        } catch (Exception e) {
            ExceptionHandler.appendLog("performcropcatch" + e);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 to the app folder on external storage under the
     * given name, replacing any earlier file of that name. It returns the path, or an empty string
     * on an IO error.
     */
    private String storeFile(Bitmap bitmap, String Name) {
        String path;

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Compressed into memory first, so the file is opened only once the full byte array is
        // ready.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);

        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "GirlTalk");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File f = new File(dir.getPath() + File.separator + Name);
            f.createNewFile();

            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            path = f.getPath();
        } catch (IOException e) {
            path = "";
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Uploads an extra picture in the background and then adds each returned picture to the local
     * table and the photo grid. It is started from onActivityResult with a list of the endpoint
     * and the file path.
     */
    private class Uploaduserpic extends AsyncTask<ArrayList, Void, String> {

        private String sucessMsg;
        private boolean isFail = false;
        private boolean isInternetAvailable = true;
        private ApplicationHelper appHelper;
        private String errorMsg;
        private Dialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sucessMsg = "";
            appHelper = new ApplicationHelper(activity);

        }

        @Override
        protected String doInBackground(ArrayList... params) {
            // Connectivity is checked on the background thread; without it no request is made and
            // sucessMsg stays empty.
            isInternetAvailable = appHelper.isInternetAvailable(activity);
            if (isInternetAvailable) {
                try {
                    ArrayList arrayList = params[0];
                    sucessMsg = executeMultipartPost(arrayList.get(0).toString(), arrayList.get(1).toString());
                    isFail = false;
                } catch (Exception e) {
                    isFail = true;
                    errorMsg = e.toString();
                    e.printStackTrace();
                }
            }
            // Returns the raw reply, or an empty string when there is no connectivity or the
            // request failed.
            return sucessMsg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // With no connectivity isFail stays false, so the block below also runs; the empty
            // reply does not contain the success marker, and nothing is added.
            if (!isInternetAvailable) {
                appHelper.noInternetConnection();
            } else if (isFail) {
                // showing message to the user
                appHelper.showMessageDialog(errorMsg);
            }
            if (!isFail) {
                try {
                    String json = new String(sucessMsg.getBytes());
                    // Success is a plain substring test that needs exactly "result":true with no
                    // space: {"result":true,...} passes, while {"result": true} does not.
                    boolean sucess = json.contains("\"result\":true");
                    if (sucess) {
                        try {


                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each element of the data array carries a url and an id; each one is
                            // written to the local table and appended to the current photo
                            // adapter.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                UserPhotoHelper userPhotoHelper = new UserPhotoHelper();
                                userPhotoHelper.url = jsonObject1.getString("url");
                                userPhotoHelper.id = jsonObject1.getString("id");
                                new TableHelper().insertPhoto(activity, userPhotoHelper);
                                adapter.addItem(userPhotoHelper);
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(activity, " successfully uploaded ", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void closeDialog() {
        }
    }

    /**
     * Writes a copy of the image at the given path, at most 1012 px on each side with the aspect
     * ratio kept and EXIF rotation applied, as a JPEG at quality 80 in a new timestamped file. It
     * returns that file's path, or the input path when any step fails.
     */
    public String compressImage(String imageUri) {
        try {

            String filePath = imageUri;
            Bitmap scaledBitmap = null;

            BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
            options.inJustDecodeBounds = true;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

            // Only the bounds were decoded, so these are the stored dimensions; for a file that
            // cannot be decoded they are not real sizes and later steps fail into the fallback.
            int actualHeight = options.outHeight;
            int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 1012x1012

            float maxHeight = 1012.0f;
            float maxWidth = 1012.0f;
            // Example: 3000 by 4000 gives a ratio of 0.75, below 1, so the height becomes 1012 and
            // the width becomes 0.253 times 3000, which is 759.
            float imgRatio = (float) actualWidth / actualHeight;
            float maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image

            if (actualHeight > maxHeight || actualWidth > maxWidth) {
                if (imgRatio < maxRatio) {
                    imgRatio = maxHeight / actualHeight;
                    actualWidth = (int) (imgRatio * actualWidth);
                    actualHeight = (int) maxHeight;
                } else if (imgRatio > maxRatio) {
                    imgRatio = maxWidth / actualWidth;
                    actualHeight = (int) (imgRatio * actualHeight);
                    actualWidth = (int) maxWidth;
                } else {
                    actualHeight = (int) maxHeight;
                    actualWidth = (int) maxWidth;

                }
            }

//      setting inSampleSize value allows to load a scaled down version of the original image

            options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
            options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inTempStorage = new byte[16 * 1024];

            try {
//          load the bitmap from its path
                bmp = BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();

            }
            try {
                scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError exception) {
                exception.printStackTrace();
            }

            // Scale from the decoded size to the target size: 759 divided by 750 and 1012 divided
            // by 1000 are both about 1.012 in the example.
            float ratioX = actualWidth / (float) options.outWidth;
            float ratioY = actualHeight / (float) options.outHeight;
            float middleX = actualWidth / 2.0f;
            float middleY = actualHeight / 2.0f;

            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

            Canvas canvas = new Canvas(scaledBitmap);
            canvas.setMatrix(scaleMatrix);
            // The decoded bitmap is drawn centered on the target canvas; the matrix scales it
            // around the center, so it fills the target exactly.
            canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


//      check the rotation of the image and display it properly
            ExifInterface exif;
            try {
                exif = new ExifInterface(filePath);

                // A missing orientation tag gives 0, which matches none of the rotations, so the
                // matrix stays identity.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                Log.d("EXIF", "Exif: " + orientation);
                Matrix matrix = new Matrix();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                    Log.d("EXIF", "Exif: " + orientation);
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                    Log.d("EXIF", "Exif: " + orientation);
                }
                // Rotating by 90 or 270 degrees swaps the width and height of the copy.
                scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
            } catch (IOException e) {
                e.printStackTrace();
                ExceptionHandler.appendLog("cropimage" + e.toString());
            }

            // The target is a new timestamped file in the app's sent folder, so repeated
            // compressions never overwrite each other.
            String filename = getFilename();
            try {
                FileOutputStream out = new FileOutputStream(filename);

//          write the compressed bitmap at the destination specified by filename.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                return filename;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ExceptionHandler.appendLog("cropimagefilenotfound" + e.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
            ExceptionHandler.appendLog("cropimageoutofimage" + e.toString());
        }
        // fall back to the original file
        return imageUri;

    }

    /**
     * Builds a new path in the sent folder on external storage, creating the folder if needed. The
     * file name is the current time in milliseconds, so two calls in the same millisecond get the
     * same name.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "GirlTalk/sent");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";

    }

    /**
     * Picks the decoder's sample size for compressImage. It starts from the smaller of the rounded
     * height and width ratios, then raises it by one until the sampled pixel count is no more than
     * twice the requested pixel count.
     */
    public int calculateInSampleSize(

            BitmapFactory.Options options, int reqWidth, int reqHeight) {
// Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: 4000 by 3000 requested at 1012 by 759 gives ratios round(3.95) = 4 and
        // round(3.95) = 4, so the size starts at 4.
        if (height > reqHeight || width > reqWidth) {
//          Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            //a final image with both dimensions larger than or equal to the
            //requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory allocation limit.
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // In the same example 12,000,000 pixels divided by 16 gives 750,000, which is within the
        // cap of 1012 times 759 times 2, about 1,536,000, so 4 is kept. A wide panorama keeps
        // increasing here.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Decodes a file at a power-of-two sample size and also puts an 80 dp square copy on the
     * profile picture view. It returns the sampled bitmap, not the square copy, or null when
     * decoding fails.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            FileInputStream fis = new FileInputStream(f);
            BitmapFactory.decodeStream(fis, null, o);
            fis.close();
            int scale = 1;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int REQUIRED_SIZE = 256;
            // Halves while both halves stay at 256 or more. For example, 2048 by 1536 becomes 1024
            // by 768 at scale 2, then 512 by 384 at scale 4; the next halving would give 192, so
            // the loop stops at 4.
            while (true) {
                if ((width_tmp / 2 < REQUIRED_SIZE) || (height_tmp / 2 < REQUIRED_SIZE)) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis, null, o2);
            fis.close();


            try {
                int width = b.getWidth();
                int height = b.getHeight();
                int newWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
                // Width and height are each scaled to the same 80 dp target, so a non-square
                // picture is stretched into a square.
                float scaleWidth = ((float) newWidth) / width;
                float scaleHeight = ((float) newWidth) / height;
                // CREATE A MATRIX FOR THE MANIPULATION
                Matrix matrix = new Matrix();
                // RESIZE THE BIT MAP
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, false);
                imageView.setImageBitmap(resizedBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = null;
        }

        return b;
    }

    // upload videos
    private class UploadVideo extends AsyncTask<Void, Integer, String> {

        private String sucessMsg;
        private boolean isFail = false;
        private boolean isInternetAvailable = true;
        private ApplicationHelper appHelper;
        private String errorMsg;
        int id = 1;
        Notification notification;
        NotificationManager notificationManager;
        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotifyManager;
        int incr;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sucessMsg = "";
            appHelper = new ApplicationHelper(activity);
            mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

            mBuilder = new NotificationCompat.Builder(activity);
            mBuilder.setContentTitle("Video Uploading")
                    .setContentText("Upload in progress")
                    .setSmallIcon(R.drawable.black_logo);

            // incr starts at 0, so the first notification shows an empty bar out of 100.
            mBuilder.setProgress(100, incr, false);
            // Displays the progress bar for the first time.
            mNotifyManager.notify(id, mBuilder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values[0]);
            // Update progress
            if (values[0] < 100) {
                mBuilder.setContentText("Uploading is in progress")
                        .setProgress(100, values[0], false);
            } else {
                mBuilder.setContentText("Uploading is completed")
                        .setProgress(100, values[0], false);
            }
            mNotifyManager.notify(id, mBuilder.build());
        }

        @Override
        protected String doInBackground(Void... params) {
            isInternetAvailable = appHelper.isInternetAvailable(activity);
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
         * Starts at 1 so the progress division never divides by zero; it is replaced by the
         * entity's length before the request is sent.
         */
        long totalSize = 1;
        int progress;

        public String executeMultipartPostvideo() throws Exception {
            Appprefence appprefence = new Appprefence(activity);
            String url = "http://app-server.example/gtalk/file_upload.php";
            // The thumbnail is taken from the video file and written at JPEG quality 100 to one
            // fixed file on external storage, which each upload overwrites.
            Bitmap bMap = ThumbnailUtils.createVideoThumbnail(fileUri.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            String path = Environment.getExternalStorageDirectory().toString();
            OutputStream fOut = null;
            File file = new File(path, "girltralk.jpg");
            fOut = new FileOutputStream(file);
            bMap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            String thumnailpath = file.getPath();
            Log.d("thum", thumnailpath);

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost postRequest = new HttpPost(url);
            ExceptionHandler.appendLog("tumb path" + thumnailpath);
            HttpParams httpParameters = httpClient.getParams();
            // The connection timeout is 150 s, and the read timeout is 1500 s, which is 25
            // minutes, so long uploads are not cut off.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 150000);
            HttpConnectionParams.setSoTimeout(httpParameters, 1500000);
            postRequest.setParams(httpParameters);
            AndroidMultiPartEntity reqEntity = new AndroidMultiPartEntity(new AndroidMultiPartEntity.ProgressListener() {

                @Override
                public void transferred(long num) {
                    // Percent sent, truncated: 512000 bytes out of 2048000 gives 25.
                    progress = (int) ((num / (float) totalSize) * 100);
                    publishProgress(progress);
                    Log.d("transfer", num + "tot" + totalSize + "pro" + progress);
                }
            });
            // The request has four parts: the user id, the video file, the thumbnail file, and a
            // title that is also the user id.
            reqEntity.addPart("user_id", new StringBody(appprefence.getuserid()));
            reqEntity.addPart("uploadfile", new FileBody(new File(fileUri.getPath())));
            reqEntity.addPart("thumb", new FileBody(new File(thumnailpath)));
            reqEntity.addPart("title", new StringBody(appprefence.getuserid()));
            totalSize = reqEntity.getContentLength();
            postRequest.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(postRequest);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

            String sResponse;
            StringBuilder s = new StringBuilder();

            // The reply's lines are joined without separators into one string.
            while ((sResponse = reader.readLine()) != null) {
                s = s.append(sResponse);
            }
            reader.close();
            httpClient.getConnectionManager().shutdown();
            Log.d("KKK", s.toString());
            return s.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeDialog();
            if (!isInternetAvailable) {
                appHelper.noInternetConnection();
            } else if (isFail) {
                // showing message to the user
                appHelper.showMessageDialog(errorMsg);
                // On failure the notification shows the failed text, and a progress of zero with a
                // maximum of zero removes the bar.
                mBuilder.setContentText("Failed")
                        .setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
            }
            if (!isFail) {
                mBuilder.setContentText("Uploading is completed")
                        .setProgress(0, 0, false);
                mNotifyManager.notify(id, mBuilder.build());
                String json = new String(sucessMsg.getBytes());
                boolean sucess = json.contains("\"result\":true");
                try {
                    if (sucess) {
                        Toast.makeText(activity, " successfully uploaded ", Toast.LENGTH_SHORT).show();
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Each element of the data array carries url, video_id and thumb; each
                            // one is written to the local table and added to the video adapter
                            // current at that moment.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                UserVideoHelper userVideoHelper = new UserVideoHelper();
                                userVideoHelper.url = jsonObject1.getString("url");
                                userVideoHelper.id = jsonObject1.getString("video_id");
                                userVideoHelper.thumb = jsonObject1.getString("thumb");
                                new TableHelper().insertVideo(activity, userVideoHelper);
                                videoAdapter.addItem(userVideoHelper);
                                videoAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ExceptionHandler.appendLog(e);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ExceptionHandler.appendLog(e);
                }

            }
        }


        private void closeDialog() {
        }

    }

    /**
     * Looks up the DATA column of a content URI through a CursorLoader, run on the caller's
     * thread, and returns the file path from the first row.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(activity, contentURI, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Same path lookup through the content resolver; it returns null when the query yields no
     * cursor.
     */
    public String getPath(Uri uri) {
        String s = null;
        // retrieve the file path from the media store
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            s = cursor.getString(column_index);
        }
        return s;
    }

    /**
     * Video location shared between onActivityResult, which sets it for request codes 3 and 7, and
     * UploadVideo, which reads its path in the background.
     */
    public Uri fileUri;

    /**
     * Uploads a new profile picture. On success it stores the returned URL in the preferences,
     * then downloads that URL and saves it as a local file, whose path setvalues prefers the next
     * time the screen opens.
     */
    private class Upload extends AsyncTask<ArrayList, Void, String> {

        private String sucessMsg;
        private boolean isFail = false;
        private boolean isInternetAvailable = true;
        private ApplicationHelper appHelper;
        private String errorMsg;
        private Dialog progress;
        private String uploadimagepath = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sucessMsg = "";
            appHelper = new ApplicationHelper(activity);

        }

        @Override
        protected String doInBackground(ArrayList... params) {
            isInternetAvailable = appHelper.isInternetAvailable(activity);
            if (isInternetAvailable) {
                try {
                    ArrayList arrayList = params[0];
                    // The local path is kept with the task, but the reply's URL is what gets
                    // stored on success.
                    uploadimagepath = arrayList.get(1).toString();
                    sucessMsg = executeMultipartPost(arrayList.get(0).toString(), arrayList.get(1).toString());
                    isFail = false;
                } catch (Exception e) {
                    isFail = true;
                    errorMsg = e.toString();
                    e.printStackTrace();
                }
            }
            return sucessMsg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeDialog();
            if (!isInternetAvailable) {
                appHelper.noInternetConnection();
            } else if (isFail) {
                // showing message to the user
                appHelper.showMessageDialog(errorMsg);
            }
            if (!isFail) {
                String json = new String(sucessMsg.getBytes());
                boolean sucess = json.contains("\"result\":true");
                if (sucess) {
                    Toast.makeText(activity, " successfully uploaded ", Toast.LENGTH_SHORT).show();
                    try {
                        final Appprefence appprefence = new Appprefence(activity);
                        JSONObject jsonObject = new JSONObject(sucessMsg);
                        // On success data is a single URL string, not an array as in the other
                        // upload replies.
                        appprefence.setImage(jsonObject.getString("data"));
                        ImageLoader.getInstance().loadImage(jsonObject.getString("data"),
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        File mypath = null;
                                        // The folder is named after userId, which is empty on the
                                        // user's own profile, so the file goes into the profile
                                        // folder itself.
                                        File directory = new File(Environment.getExternalStorageDirectory() + "/GirlTalk/Profile/" + userId);
                                        if(!directory.exists()){
                                            directory.mkdirs();
                                        }
                                        try {
                                            mypath = new File(directory, "profile.jpg");
                                            if(!mypath.exists()){
                                                mypath.createNewFile();
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        FileOutputStream fos;
                                        try {
                                            fos = new FileOutputStream(mypath);
                                            // PNG is lossless, so the quality argument of 80 has
                                            // no effect on this file.
                                            loadedImage.compress(Bitmap.CompressFormat.PNG, 80, fos);
                                            fos.close();
                                            // The saved path is recorded only after the write has
                                            // finished, so setvalues never reads a half-written
                                            // file.
                                            appprefence.setImagePath(mypath.getPath());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                }
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void closeDialog() {
        }
    }

    /**
     * Sends one picture as a blocking multipart POST with the stored user id, after compressImage
     * has reduced it to a JPEG of at most 1012 px on each side. It returns the reply body as one
     * string and has to run off the main thread, as the upload tasks do.
     */
    public String executeMultipartPost(String url, String path) throws Exception {
        Appprefence appprefence = new Appprefence(activity);
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost postRequest = new HttpPost(url);
        HttpParams httpParameters = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 150000);
        HttpConnectionParams.setSoTimeout(httpParameters, 150000);
        postRequest.setParams(httpParameters);
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        reqEntity.addPart("user_id", new StringBody(appprefence.getuserid()));
        // If compression fails, compressImage returns the original path, so the original file is
        // sent unchanged.
        String newFilePath = compressImage(path);
        reqEntity.addPart("image", new FileBody(new File(newFilePath)));
        postRequest.setEntity(reqEntity);

        HttpResponse response = httpClient.execute(postRequest);
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(response.getEntity().getContent(), "UTF-8"));

        StringBuilder s = new StringBuilder();
        String sResponse;


        while ((sResponse = reader.readLine()) != null) {
            s = s.append(sResponse);
        }
        reader.close();
        httpClient.getConnectionManager().shutdown();
        Log.d("KKK", s.toString());
        return s.toString();
    }

    /**
     * Loads another user's profile for the signed-in user. It fills every label, sets id, imei and
     * userImage, and sets the favorite and block buttons from the relation flags, then checks the
     * roster for the online dot and records the visit.
     */
    private void getProfile() {
        String url = "http://app-server.example/gtalk/profile.php?userid={userId}&friendid={friendid}";
        url = url.replace("{userId}", new Appprefence(activity).getuserid());

        url = url.replace("{friendid}", userId);

        Log.d("URL", url);
        ExceptionHandler.appendLog(url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    ExceptionHandler.appendLog(response);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        addfavrite.setVisibility(View.VISIBLE);
                        addblock.setVisibility(View.VISIBLE);
                        // Every element of the data array overwrites the same views and fields, so
                        // when there are several, the last one decides what is shown.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            id = jsonObject1.getString("id");
                            aboutMe.setText(jsonObject1.getString("about_me"));
                            relationalStatus.setText(":  " + jsonObject1.getString("relationship_status"));
                            txtabout.setText("About " + jsonObject1.getString("name"));
                            username.setText(jsonObject1.getString("name"));
                            ethnicity.setText(":  " + jsonObject1.getString("ethnicity"));
                            bodyType.setText(":  " + jsonObject1.getString("body_type"));
                            political_view.setText(":  " + jsonObject1.getString("political_view"));
                            smoke.setText(":  " + jsonObject1.getString("smoke"));
                            have_kids.setText(":  " + jsonObject1.getString("kids"));
                            drink.setText(":  " + jsonObject1.getString("drink"));
                            hobby.setText(":  " + jsonObject1.getString("hobbies"));
                            occupation.setText(":  " + jsonObject1.getString("profession"));
                            education.setText(":  " + jsonObject1.getString("education"));
                            parent.setText(":  " + jsonObject1.getString("parent"));
                            zip_code.setText(":  " + jsonObject1.getString("zip_code"));
                            here_for.setText(":  " + jsonObject1.getString("here_for"));
                            exercise.setText(":  " + jsonObject1.getString("exercise"));
                            fav_movie.setText(":  " + jsonObject1.getString("fav_movies"));
                            ideal_sport.setText(":  " + jsonObject1.getString("ideal_spot"));
                            describe_yourself.setText(":  " + jsonObject1.getString("describe_yourself"));
                            classification.setText(":  " + jsonObject1.getString("classification"));
                            zodiacSign.setText(":  " + jsonObject1.getString("zodiac_sign"));
                            City.setText(jsonObject1.getString("city") + ", " + jsonObject1.getString("state"));
                            nameyear.setText(jsonObject1.getString("name") + ", " + jsonObject1.getString("age"));
                            if (jsonObject1.getString("age").equals("0")) {
                                nameyear.setText(jsonObject1.getString("name"));
                            }
                            imei = jsonObject1.getString("imei");
                            userImage = jsonObject1.getString("favimage");
                            ImageLoader.getInstance().displayImage(jsonObject1.getString("favimage"), imageView, options);
                            // Flags arrive as strings: "false" selects the add labels, and any
                            // other value selects "Remove".
                            if (jsonObject1.getString("favorite").equals("false")) {
                                addfavrite.setText("Add  to Dope chicks");
                            } else {
                                addfavrite.setText("Remove");
                            }
                            // An active block hides the favorite button, the same rule the block
                            // button's handler keeps.
                            if (jsonObject1.getString("block").equals("false")) {
                                addblock.setText("Add to Haters");
                                addfavrite.setVisibility(View.VISIBLE);
                            } else {
                                addblock.setText("Remove");
                                addfavrite.setVisibility(View.GONE);
                            }

                        }
                        String imei1 = imei + "@im.example";
                        MyApplication myApplication = (MyApplication) activity.getApplication();
                        XMPPTCPConnection xmpptcpConnection = myApplication.getXMPPConnection();
                        Roster roster = Roster.getInstanceFor(xmpptcpConnection);
                        // Presence is looked up from the local roster, so the dot reflects what
                        // the XMPP connection already knows about this address.
                        Presence.Type available = roster.getPresence(imei + "@im.example").getType();
                        if (available == Presence.Type.available) {
                            online.setVisibility(View.VISIBLE);
                        } else {
                            online.setVisibility(View.GONE);
                        }

                        // A visit is recorded only for a non-empty userId, which is always the
                        // case on this path.
                        if (userId != null && userId.length() != 0) {
                            addViewedMe();
                        }

                    } else {

                        applicationHelper.showMessageDialog(jsonObject.getString("message"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "get_profile");
    }

    /**
     * Returns the position of val within a string-array resource, using ArrayAdapter.getPosition,
     * which gives -1 when the text is not an entry.
     */
    public int getiposition(String val, int array) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        int itemposition = 0;
        if (!val.equals(null)) {
            itemposition = adapter.getPosition(val);
        }
        return itemposition;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the video grid. The user's own profile uses the local table when it has rows and
     * returns without any request; otherwise the list comes from the server for the visited or own
     * id, and own videos are also cached locally.
     */
    public void getUservideo() {
        final Appprefence appprefence = new Appprefence(activity);
        if (!isVisit) {
            ArrayList<UserVideoHelper> userVideoHelpers = new TableHelper().getProfileVideo(activity);
            if (userVideoHelpers.size() > 0) {
                // In this cached adapter a successful delete reloads a new profile fragment, while
                // the adapter built from the server reply below goes back through
                // MainActivity.onBack.
                videoAdapter = new UserVideoAdapter(activity, appprefence.getuserid()) {
                    @Override
                    public void playVideo(UserVideoHelper helper) {
                        Intent in1 = new Intent(Intent.ACTION_VIEW);
                        in1.setDataAndType(Uri.parse(helper.url), "video/*");
                        startActivity(in1);
                    }

                    @Override
                    public void delete(final UserVideoHelper userVideoHelper) {
                        String url = "http://app-server.example/gtalk/deleteuservideo.php?videoid={videoid}";
                        url = url.replace("{videoid}", userVideoHelper.id);
                        Log.d("deleteurl", url);
                        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getBoolean("result"))
                                        new TableHelper().deleteVideo(activity, userVideoHelper.id);
                                    Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {

                                            MainActivity mainActivity = (MainActivity) activity;
                                            mainActivity.setFragmentVisible(new Fragment_Profile(), "nearby");
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                                } else {
                                    applicationHelper.showMessageDialog(error.toString());
                                }
                            }
                        });
                        MyApplication.getInstance().addToRequestQueue(stringRequest, "deletevideo");

                    }
                };
                videoAdapter.addItem(userVideoHelpers);
                video_grid.setAdapter(videoAdapter);
                return;
            }
        }
        String url = "http://app-server.example/gtalk/getuservideos.php?userid={userid}";
        if (userId.toString().trim().length() != 0 && userId != null) {
            url = url.replace("{userid}", userId);
        } else {
            url = url.replace("{userid}", appprefence.getuserid());
        }
        Log.d("url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String userid = "";
                    if (userId.toString().trim().length() != 0 && userId != null) {
                        userid = userId;
                    } else {
                        userid = appprefence.getuserid();
                    }
                    // A new adapter is built for every reply, replacing the one created in init or
                    // by an earlier load, and it is set on the grid after the loop.
                    videoAdapter = new UserVideoAdapter(activity, userid) {
                        @Override
                        public void playVideo(UserVideoHelper helper) {
                            Intent in1 = new Intent(Intent.ACTION_VIEW);
                            in1.setDataAndType(Uri.parse(helper.url), "video/*");
                            startActivity(in1);
                        }

                        @Override
                        public void delete(final UserVideoHelper userVideoHelper) {
                            String url = "http://app-server.example/gtalk/deleteuservideo.php?videoid={videoid}";
                            url = url.replace("{videoid}", userVideoHelper.id);
                            final Dialog progressdialog = applicationHelper.showProgressDialog(activity, false);
                            progressdialog.show();
                            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (progressdialog != null && progressdialog.isShowing()) {
                                        progressdialog.dismiss();
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getBoolean("result"))
                                            new TableHelper().deleteVideo(activity, userVideoHelper.id);
                                        Dialog dialog = applicationHelper.showMessageDialog(jsonObject.getString("message"));
                                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {

                                                MainActivity mainActivity = (MainActivity) activity;
                                                mainActivity.onBack();
                                            }
                                        });

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (progressdialog != null && progressdialog.isShowing()) {
                                        progressdialog.dismiss();
                                    }
                                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                        applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                                    } else {
                                        applicationHelper.showMessageDialog(error.toString());
                                    }
                                }
                            });

                            MyApplication.getInstance().addToRequestQueue(stringRequest, "deletevideo");
                        }
                    };
                    Log.d("url", response);
                    JSONObject jsonObject = new JSONObject(response);
                    // optBoolean turns a missing or non-boolean result into false, which leaves
                    // the list empty and leads to the no-videos message.
                    if (jsonObject.optBoolean("result", false)) {
                        JSONArray jsonArrays = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrays.length(); i++) {
                            JSONObject jsonObject1 = jsonArrays.getJSONObject(i);
                            UserVideoHelper userVideoHelper = new UserVideoHelper();
                            // Missing fields become empty strings instead of throwing, so one
                            // incomplete entry does not stop the rest.
                            userVideoHelper.url = jsonObject1.optString("video", "");
                            userVideoHelper.id = jsonObject1.optString("videoid", "");
                            userVideoHelper.thumb = jsonObject1.optString("thumb", "");
                            videoAdapter.addItem(userVideoHelper);
                            if (!isVisit) {
                                new TableHelper().insertVideo(activity, userVideoHelper);
                            }
                            Log.d("url", jsonObject1.toString());
                        }
                    }

                    video_grid.setAdapter(videoAdapter);
                    // An empty list shows a message worded for a visited profile or for the user's
                    // own profile.
                    if (videoAdapter.getCount() == 0) {
                        if (userId != null && userId.length() != 0) {
                            applicationHelper.showMessageDialog("This user didn't upload any videos yet");
                        } else {
                            applicationHelper.showMessageDialog("You haven't uploaded any videos yet");
                        }
                    }
                    Log.d("url", "sd");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("url", e.toString());
                }
                Log.d("url", "out of catch");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    applicationHelper.showMessageDialog(error.toString());
                }
                Log.d("url", error.toString());
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "playvideolist");
        Log.d("url", "out of ");
    }

    /**
     * Tells the server that the signed-in user viewed the profile in userId; a successful reply is
     * only parsed, while errors are shown in a dialog.
     */
    public void addViewedMe() {

        Appprefence appprefence = new Appprefence(activity);
        String url = "http://app-server.example/gtalk/viewedme.php?type=addviewedme&userid={userid}&friendid={friendid}";
        url = url.replace("{userid}", appprefence.getuserid());
        url = url.replace("{friendid}", userId);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "add_viewed_me");
    }

    /**
     * Fills the photo grid. The user's own profile uses the local table when it has rows;
     * otherwise the list comes from the server, and own photos are cached locally.
     */
    public void getUserphotos() {
        if (!isVisit) {
            final ArrayList<UserPhotoHelper> photoHelpers = new TableHelper().getProfilePhotos(activity);
            if (photoHelpers.size() > 0) {
                adapter = new UserPhotosAdapter(activity) {
                    @Override
                    public void onImageClick(UserPhotoHelper helper) {
                        Fragment_ImageViewer fragment_imageViewer = new Fragment_ImageViewer();
                        // The cached adapter hands the viewer the cached list itself, rather than
                        // a copy of the adapter's items.
                        fragment_imageViewer.setAdapter(photoHelpers);
                        Bundle bundle = new Bundle();
                        bundle.putString(Fragment_ImageViewer.IMAGE, helper.url);
                        bundle.putString(Fragment_ImageViewer.IMAGEID, helper.id);
                        Appprefence appprefence = new Appprefence(activity);

                        if (userId != null && userId.length() != 0) {
                            bundle.putString(Fragment_ImageViewer.USERID, userId);
                        } else {
                            bundle.putString(Fragment_ImageViewer.USERID, appprefence.getuserid());
                        }
                        fragment_imageViewer.setArguments(bundle);
                        ((MainActivity) activity).setFragmentVisible(fragment_imageViewer, "imageView");

                    }
                };
                adapter.addItem(photoHelpers);
                adapter.notifyDataSetChanged();
                photos_grid.setAdapter(adapter);
                return;
            }
        }

        // Skips the request when the adapter already has items and userId is null.
        if (adapter.getCount() > 0 && userId == null) {
            return;
        }
        String url = "http://app-server.example/gtalk/getuserimages.php?userid={userid}";
        final Appprefence appprefence = new Appprefence(activity);
        if (userId.toString().trim().length() != 0 && userId != null) {
            url = url.replace("{userid}", userId);
        } else {
            url = url.replace("{userid}", appprefence.getuserid());
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("result")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // A new adapter is set on the grid before its items are added, and each
                        // added item triggers a refresh.
                        adapter = new UserPhotosAdapter(activity) {
                            @Override
                            public void onImageClick(UserPhotoHelper helper) {
                                Fragment_ImageViewer fragment_imageViewer = new Fragment_ImageViewer();

                                ArrayList<UserPhotoHelper> photoHelpers = new ArrayList<>();
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    photoHelpers.add(adapter.getItem(i));
                                }
                                fragment_imageViewer.setAdapter(photoHelpers);
                                Bundle bundle = new Bundle();
                                bundle.putString(Fragment_ImageViewer.IMAGE, helper.url);
                                bundle.putString(Fragment_ImageViewer.IMAGEID, helper.id);
                                if (userId != null && userId.length() != 0) {
                                    bundle.putString(Fragment_ImageViewer.USERID, userId);
                                } else {
                                    bundle.putString(Fragment_ImageViewer.USERID, appprefence.getuserid());
                                }
                                fragment_imageViewer.setArguments(bundle);
                                ((MainActivity) activity).setFragmentVisible(fragment_imageViewer, "imageView");

                            }
                        };
                        photos_grid.setAdapter(adapter);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserPhotoHelper helper = new UserPhotoHelper();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            helper.url = jsonObject1.getString("image");
                            helper.id = jsonObject1.getString("imageid");
                            adapter.addItem(helper);
                            adapter.notifyDataSetChanged();
                            if (!isVisit) {
                                new TableHelper().insertPhoto(activity, helper);
                            }
                        }
                    }
                    // An empty grid after the reply, including when result was false, shows a
                    // message worded for a visited profile or for the user's own profile.
                    if (adapter.getCount() == 0) {
                        Dialog dialog;
                        if (userId != null && userId.length() != 0) {
                            dialog = applicationHelper.showMessageDialog("This user didn't upload any photos yet");
                        } else {
                            dialog = applicationHelper.showMessageDialog("You haven't uploaded any photos yet");
                        }
                        dialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    applicationHelper.showMessageDialog("Oops. Something went wrong. Please try again...");
                } else {
                    applicationHelper.showMessageDialog(error.toString());
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest, "myMatch");
    }

    /**
     * Back from this screen always opens the features fragment, whatever screen came before it.
     */
    @Override
    public void onBack() {
        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.setFragmentVisible(new Fragment_features(), "features");
    }

    /**
     * Shows the profile picture's current drawable in a dialog with a close button; the picture is
     * not reloaded.
     */
    private void loadPhoto(CircleImageView tempImageView, int x, int y) {
        Context mContext = activity.getApplicationContext();
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater
                .inflate(R.layout.load_image,(ViewGroup) rootView.findViewById(R.id.layout_root));
        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);
        image.setImageDrawable(tempImageView.getDrawable());
        imageDialog.setView(layout);

        imageDialog.setPositiveButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        imageDialog.create();
        imageDialog.show();
    }

}
