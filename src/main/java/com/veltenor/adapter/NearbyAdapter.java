/*
 * Holds nearby users as NearbyHelper items for a grid of cells showing avatar, name, online state,
 * the last chat message with its time, and an unread badge. The addItem and addItems methods fill
 * each helper's last message and unread count from TableHelper and, when an XMPP connection
 * exists, its roster presence type before storing it. The update, remove, replaceItems and
 * addNewMessage methods change the list directly without those lookups. getView only reads the
 * stored fields, so anything shown must already be set on the helper when the list is redrawn.
 */
package com.veltenor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltenor.ChatMessageHelper;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.helper.NearbyHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.readystatesoftware.viewbadger.BadgeView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public class NearbyAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Current items in display order; replaceItems and addNewMessage swap this reference for a
     * different list.
     */
    private ArrayList<NearbyHelper> nearbyHelpers;

    private DisplayImageOptions options;

    public NearbyAdapter(Activity context) {
        this.context = context;
        nearbyHelpers = new ArrayList<>();

        options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.black_logo).
                showImageForEmptyUri(R.drawable.black_logo).
                showImageOnFail(R.drawable.black_logo).
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).build();

        if (context != null) {
            // Create global configuration and initialize ImageLoader with this	configuration
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
            ImageLoader.getInstance().init(config);
        }
    }

    /**
     * Matches on trimmed imei and copies imei, username and userPhotos into every matching stored
     * entry; with no match, nothing is added.
     */
    public void update(NearbyHelper nearbyHelper) {

        for (int i = 0; i < nearbyHelpers.size(); i++) {
            NearbyHelper storedNearbyHelper = nearbyHelpers.get(i);
            if (storedNearbyHelper.imei.trim().equals(nearbyHelper.imei.trim())) {
                nearbyHelpers.get(i).imei = nearbyHelper.imei;
                nearbyHelpers.get(i).username = nearbyHelper.username;
                nearbyHelpers.get(i).userPhotos = nearbyHelper.userPhotos;
            }
        }
    }

    /**
     * Removes by index, and a position outside the list throws.
     */
    public void remove(int id) {
        nearbyHelpers.remove(id);
    }

    /**
     * Removes the first entry equal to the argument, and does nothing if none is found.
     */
    public void remove(NearbyHelper nearbyHelper) {
        nearbyHelpers.remove(nearbyHelper);
    }


    @Override
    public int getCount() {
        return nearbyHelpers.size();
    }

    @Override
    public NearbyHelper getItem(int i) {
        return nearbyHelpers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cell is inflated anew on each call, so the view passed in is discarded.
        view = inflater.inflate(R.layout.nearby_grid_item, null);

        NearbyHelper nearbyHelper = getItem(i);

        CircleImageView userImage = (CircleImageView) view.findViewById(R.id.userImage);
        TextView userName = (TextView) view.findViewById(R.id.userName);

        TextView msg = (TextView) view.findViewById(R.id.userMSG);

        TextView time = (TextView) view.findViewById(R.id.time);
        ImageView online = (ImageView) view.findViewById(R.id.online);

        // Only Presence.Type.available shows the indicator; a null or any other type hides it.
        Presence.Type type = nearbyHelper.type;
        if (type == Presence.Type.available)
            online.setVisibility(View.VISIBLE);
        else
            online.setVisibility(View.GONE);


        if (nearbyHelper.userPhotos != null && nearbyHelper.userPhotos.trim().length() > 0) {
            ImageLoader.getInstance().displayImage(nearbyHelper.userPhotos, userImage, options);
        }

        // When a decoded avatar is present, it is set right after the URL load is requested.
        if (nearbyHelper.avatar != null)
            userImage.setImageBitmap(nearbyHelper.avatar);

        ChatMessageHelper chatMessageHelper = nearbyHelper.chatMessageHelper;
        if (chatMessageHelper != null) {
            if (chatMessageHelper.msg != null) {

                Log.d("KK", chatMessageHelper.msg);


                // Text messages show their body, with an arrow drawn on the left when sent and no
                // drawable when received; video and image messages show only their type word.
                if (chatMessageHelper.type.equals("text")) {

                    if (!chatMessageHelper.sent) {
                        msg.setCompoundDrawables(null, null, null, null);
                        msg.refreshDrawableState();
                    } else {
                        msg.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_arrow, 0, 0, 0);
                        msg.refreshDrawableState();
                        msg.invalidate();
                    }

                    msg.setText(chatMessageHelper.msg);
                } else if (chatMessageHelper.type.equals("video")) {
                    msg.setText("video");
                } else if (chatMessageHelper.type.equals("image")) {
                    msg.setText("image");
                }

                // Times longer than 10 characters are parsed as "yyyy-MMM-dd HH:mm:ss" and shown
                // as "hh:mm a", so a time part of 14:05:00 becomes 02:05 PM; a parse failure is
                // logged and the time field stays unset.
                if (chatMessageHelper.msg_time.length() > 10) {
                    try {
                        String date = chatMessageHelper.msg_time;

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
                        Date date2 = sdf.parse(date);
                        DateFormat df = new SimpleDateFormat("hh:mm a");
                        //Sets the time zone of the SimpleDateFormat object to GMT
                        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
                        String gmtTime = df.format(date2);

                        time.setText(gmtTime + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // Short values of 10 characters or fewer are shown unchanged.
                    time.setText("" + chatMessageHelper.msg_time);
                }

            }
        }

        // The badge is attached to the message view only for a positive count, so a zero count
        // shows no badge.
        if (nearbyHelper.unReadMessages > 0) {
            BadgeView badge = new BadgeView(context, msg);
            badge.setText(nearbyHelper.unReadMessages + "");
            badge.setBadgeBackgroundColor(Color.parseColor("#B6128D"));
            badge.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
            badge.setTextColor(Color.WHITE);
            badge.show();
        }

        Log.d("GirlTalk", nearbyHelper.imei + " count = " + nearbyHelper.chatMessageHelper);

        // A null or empty username falls back to the fixed label UNKNOWN.
        if ((nearbyHelper.username != null) && (nearbyHelper.username.length() != 0)) {
            userName.setText(nearbyHelper.username);
        } else {
            userName.setText("UNKNOWN");
        }

        // The helper is kept as the cell's tag for code that later reads the tapped view.
        view.setTag(nearbyHelper);
        return view;
    }


    public void addItem(NearbyHelper nearbyHelper) {

        MyApplication myApplication = (MyApplication) context.getApplication();
        XMPPTCPConnection xmpptcpConnection = myApplication.getXMPPConnection();
        // Duplicate check uses exact imei equality, without the trimming used by update.
        for (NearbyHelper storedNearbyHelper : nearbyHelpers) {
            if (storedNearbyHelper.imei.equals(nearbyHelper.imei)) {

                // On a duplicate, the lookups are written onto the passed-in helper, the stored
                // entry stays in the list unchanged, and the method returns without adding.
                nearbyHelper.chatMessageHelper = new TableHelper().getlastmessage(context, nearbyHelper.imei);
                nearbyHelper.unReadMessages = new TableHelper().countUnReadMessages(context, nearbyHelper.imei);

                // Without a connection the presence type keeps whatever value the helper already
                // had.
                if (xmpptcpConnection != null) {
                    Roster roster = Roster.getInstanceFor(xmpptcpConnection);
                    // The roster is queried with the imei plus the chat domain suffix as the bare
                    // JID.
                    Presence presence = roster.getPresence(nearbyHelper.imei + "@im.example");
                    nearbyHelper.type = presence.getType();
                }
                return;
            }
        }

        // New helpers are appended first and then filled in place, so the stored entry receives
        // the message, count and presence.
        nearbyHelpers.add(nearbyHelper);
        nearbyHelper.chatMessageHelper = new TableHelper().getlastmessage(context, nearbyHelper.imei);
        nearbyHelper.unReadMessages = new TableHelper().countUnReadMessages(context, nearbyHelper.imei);

        if (xmpptcpConnection != null) {
            Roster roster = Roster.getInstanceFor(xmpptcpConnection);
            Presence presence = roster.getPresence(nearbyHelper.imei + "@im.example");
            nearbyHelper.type = presence.getType();
        }

    }

    /**
     * Stores the caller's list itself, so later adds and removes here also change that list.
     */
    public void replaceItems(ArrayList<NearbyHelper> nearbyHelper) {
        nearbyHelpers = new ArrayList<>();
        nearbyHelpers = nearbyHelper;
    }

    /**
     * Puts the helper at the front, ahead of all previous entries, with no duplicate check and no
     * message or presence lookup.
     */
    public void addNewMessage(NearbyHelper nearbyHelper) {

        ArrayList<NearbyHelper> nearbyHelperstemp = nearbyHelpers;
        nearbyHelpers = new ArrayList<>();
        nearbyHelpers.add(nearbyHelper);
        nearbyHelpers.addAll(nearbyHelperstemp);

    }

    /**
     * Every incoming helper is filled from TableHelper and the roster before the batch is
     * appended; unlike addItem, entries whose imei is already present are added again.
     */
    public void addItems(ArrayList<NearbyHelper> nearbyHelper) {


        MyApplication myApplication = (MyApplication) context.getApplication();
        XMPPTCPConnection xmpptcpConnection = myApplication.getXMPPConnection();
        for (NearbyHelper tempNearbyHelper : nearbyHelper) {
            tempNearbyHelper.chatMessageHelper = new TableHelper().getlastmessage(context, tempNearbyHelper.imei);
            tempNearbyHelper.unReadMessages = new TableHelper().countUnReadMessages(context, tempNearbyHelper.imei);
            if (xmpptcpConnection != null) {
                Roster roster = Roster.getInstanceFor(xmpptcpConnection);
                Presence presence = roster.getPresence(tempNearbyHelper.imei + "@im.example");
                tempNearbyHelper.type = presence.getType();
            }
        }

        nearbyHelpers.addAll(nearbyHelper);
    }
}
