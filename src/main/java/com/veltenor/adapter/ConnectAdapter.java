/*
 * Supplies the rows of a list of users, each showing a name and a photo that is downloaded, shrunk
 * or enlarged to fit a 150dp square, and tagged once it is shown. Tapping a row stops pending
 * image loads and opens a profile fragment that gets the user's id and, if the photo is already
 * shown, its bitmap. At the same time a background thread adds the user to the XMPP roster and
 * sends a subscribe presence. Items are appended through addItem or Additems, and getItems exposes
 * the same list the rows are built from.
 */
package com.veltenor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.fragment.Fragment_Profile;
import com.veltenor.helper.ConnectHelper;
import com.veltenor.helper.ExceptionHandler;
import com.veltenor.helper.SquareImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class ConnectAdapter extends BaseAdapter {
    /**
     * Backing list for every row; getCount, getItem and getItems all read this one instance.
     */
    private ArrayList<ConnectHelper> arrayList;
    private MainActivity mContext;
    private DisplayImageOptions options;

    public ConnectAdapter(MainActivity context) {
        this.mContext = context;
        this.arrayList = new ArrayList<>();
        // The same placeholder drawable is used for loading, empty-URI and failure states, and
        // loaded images are cached both in memory and on disk.
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.black_logo).showImageForEmptyUri(R.drawable.black_logo).showImageOnFail(R.drawable.black_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
    }

    /**
     * Neither add method notifies the list view, so the caller must call notifyDataSetChanged
     * afterwards for new rows to appear.
     */
    public void addItem(ConnectHelper modelHelper) {
        this.arrayList.add(modelHelper);
    }

    public int getCount() {
        return this.arrayList.size();
    }

    public void Additems(ArrayList<ConnectHelper> modelHelpers) {
        this.arrayList.addAll(modelHelpers);
    }

    public ConnectHelper getItem(int position) {
        return this.arrayList.get(position);
    }

    /**
     * Returns the backing list itself, so a caller's edits change what the rows show.
     */
    public ArrayList<ConnectHelper> getItems() {
        return this.arrayList;
    }

    /**
     * The id is just the row position, so it changes whenever items before it change.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so the listeners below are bound only to this
        // row's own views.
        View view = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.connect_item, null);
        final ConnectHelper helper = getItem(position);
        final SquareImageView userImage = (SquareImageView) view.findViewById(R.id.userImage);
        final ImageView online = (ImageView) view.findViewById(R.id.online);
        final TextView userName = (TextView) view.findViewById(R.id.userName);
        // userPhotos must be non-null because trim() is called on it; blank or whitespace-only
        // URLs skip loading and leave the layout's default image.
        if (helper.userPhotos.trim().length() > 0) {

            // loadImage is given no target view, so the bitmap is placed by hand in
            // onLoadingComplete; the empty callbacks leave the layout's image as it was.
            ImageLoader.getInstance().loadImage(helper.userPhotos, this.options, new ImageLoadingListener() {
                public void onLoadingStarted(String s, View view) {

                }

                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Clears any padding from the layout so the loaded photo fills the view.
                    userImage.setPadding(0, 0, 0, 0);
                    Bitmap immutableBmp = loadedImage;
                    try {
                        int wdth = immutableBmp.getWidth();
                        int hght = immutableBmp.getHeight();
                        Log.d("GTalk", "image " + wdth + "*" + hght);
                        // Scale uniformly so the image fits inside a 150dp square
                        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0f, ConnectAdapter.this.mContext.getResources().getDisplayMetrics());
                        // Example: at density 2.0, side is 300px; a 600x400 image gives scaleWidth
                        // 0.5 and scaleHeight 0.75.
                        float scaleWidth = ((float) side) / ((float) wdth);
                        float scaleHeight = ((float) side) / ((float) hght);
                        // Keeps the smaller factor, so the longer edge becomes side; the 600x400
                        // case stays at 0.5 and becomes 300x200, while a 100x100 image is enlarged
                        // by 3.0 to 300x300.
                        if (scaleWidth > scaleHeight) {
                            scaleWidth = scaleHeight;
                        }
                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleWidth);
                        // Applies the matrix while copying the full bitmap, without filtering.
                        Bitmap resized = Bitmap.createBitmap(immutableBmp, 0, 0, wdth, hght, matrix, false);
                        Log.d("GTalk", "resize " + resized.getWidth() + "*" + resized.getHeight());
                        userImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The tag is set only after a successful resize, so the click handler can
                        // tell a shown photo from the placeholder.
                        userImage.setTag(helper.userPhotos);
                        userImage.setImageBitmap(resized);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        userName.setText(helper.username);
        // The click handler reads the model back from this tag rather than from the position.
        view.setTag(helper);
        view.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("TryWithIdenticalCatches")
            public void onClick(View view) {
                // Stops image loads still in progress before the list is replaced by the profile
                // screen.
                ImageLoader.getInstance().stop();
                ConnectHelper connectHelper = (ConnectHelper) view.getTag();
                Fragment_Profile fragment_profile = new Fragment_Profile();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", connectHelper.id);

                // A tag on the image means the photo has finished loading
                ImageView userImage = (ImageView) view.findViewById(R.id.userImage);
                if (userImage.getTag() != null) {
                    // The cast assumes the drawable was set through setImageBitmap above, which
                    // the tag check guarantees.
                    fragment_profile.setBitmap(((BitmapDrawable) userImage.getDrawable()).getBitmap());
                }
                fragment_profile.setArguments(bundle);
                // createEntry waits for the server's answer: off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String name="";
                        try {
                            // Builds the contact's XMPP address from the user's imei.
                            name = connectHelper.imei + "@im.example";
                            final MyApplication application = (MyApplication) mContext.getApplication();
                            XMPPTCPConnection connection = application.getXMPPConnection();
                            Roster roster = Roster.getInstanceFor(connection);
                            // This is a static, global setting, so it also applies to every other
                            // roster obtained afterwards.
                            Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
                            // Adds the contact under its username with no groups, then asks for
                            // its presence with a subscribe packet.
                            roster.createEntry(name, connectHelper.username, null);
                            Presence presence = new Presence(Presence.Type.subscribe);
                            presence.setTo(name);
                            connection.sendPacket(presence);
                        } catch (SmackException.NotLoggedInException e) {
                            e.printStackTrace();
                            ExceptionHandler.appendLog(e);
                            // When the session is not logged in, the error is logged and a new
                            // account is created; the other failures are only printed.
                            MyApplication application = (MyApplication) mContext.getApplication();
                            application.createNewAccount();
                        } catch (SmackException.NoResponseException e) {
                            e.printStackTrace();
                        } catch (XMPPException.XMPPErrorException e) {
                            e.printStackTrace();
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                // Runs right after the thread starts, so the profile opens without waiting for the
                // roster result.
                mContext.setFragmentVisible(fragment_profile, "profile");
            }
        });
        return view;
    }
}
