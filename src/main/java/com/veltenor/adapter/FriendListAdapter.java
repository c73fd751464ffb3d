/*
 * Backs a list of roster contacts held as FriendHelper items and turns each into a row with a
 * display name, an avatar, a presence-tinted status button, and the latest message text and time.
 * Items only grow through addItem, and getView reads them by position. Each row stores its
 * position as a tag. A tap re-reads that item, rebuilds the same display name, and hands the user
 * and name to a new Fragment_Chat shown through MainActivity.
 */
package com.veltenor.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.veltenor.MainActivity;
import com.veltenor.R;
import com.veltenor.fragment.Fragment_Chat;
import com.veltenor.helper.FriendHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.jivesoftware.smack.packet.Presence;

public class FriendListAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Rows in display order; getItemId returns the index, so an item's id is simply where it sits
     * in this list.
     */
    private ArrayList<FriendHelper> arrayList;

    public FriendListAdapter(Activity c) {
        context = c;
        arrayList = new ArrayList<>();
    }

    /**
     * Appends with no duplicate check and no notifyDataSetChanged, so the caller must refresh the
     * list view after adding.
     */
    public void addItem(FriendHelper rosterEntry) {
        arrayList.add(rosterEntry);
    }

    @Override
    public FriendHelper getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is not reused, so no view state
        // carries over from another position.
        View rowView = inflater.inflate(R.layout.friend_list_item, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.username);
        TextView txtmsg = (TextView) rowView.findViewById(R.id.chatmsg);
        TextView txtdate = (TextView) rowView.findViewById(R.id.date);
        FriendHelper friendHelper = getItem(position);
        // The roster name is used only when it carries the chat domain suffix; otherwise the user
        // JID is used, and either way only the text before the first @ is shown.
        String name = friendHelper.rosterEntry.getName();
        if (name != null && name.contains("@im.example")) {
            name = name.substring(0, name.indexOf("@"));
        } else {
            name = friendHelper.rosterEntry.getUser();
            name = name.substring(0, name.indexOf("@"));
        }

        txtTitle.setText(name);
        // Avatar, status and message setup share one catch, so a failure here is logged and the
        // row still shows its name.
        try {
            CircleImageView imageView = (CircleImageView) rowView.findViewById(R.id.img);
            if (friendHelper.avtar != null)
                imageView.setImageBitmap(friendHelper.avtar);
            ImageButton imageButton = (ImageButton) rowView.findViewById(R.id.online);

            // Only the available mode gets the first tint; any other mode, including null, gets
            // the second.
            Presence.Mode mode = friendHelper.mode;
            if (mode == Presence.Mode.available)
                imageButton.setColorFilter(Color.parseColor("#58C576"));
            else
                imageButton.setColorFilter(Color.parseColor("#E8E8E8"));

            // Message text and time stay at their layout defaults when the contact has no stored
            // last message.
            if (friendHelper.chatMessageHelper != null) {
                txtmsg.setText(friendHelper.chatMessageHelper.msg);
                txtdate.setText(friendHelper.chatMessageHelper.msg_time);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The position tag is what the click listener reads back to find the item.
        rowView.setTag(position);
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-reads the item at the tapped row's position and applies the same name rule as
                // getView, so the chat title matches the row.
                int position = (int) v.getTag();
                Fragment_Chat frChatListner = new Fragment_Chat();
                FriendHelper friendHelper = getItem(position);
                String userId = friendHelper.rosterEntry.getUser();
                String name = friendHelper.rosterEntry.getName();
                if (name != null && name.contains("@im.example")) {
                    name = name.substring(0, name.indexOf("@"));
                } else {
                    name = friendHelper.rosterEntry.getUser();
                    name = name.substring(0, name.indexOf("@"));
                }
                // The context must be a MainActivity; showing the chat fragment casts it.
                frChatListner.setUser(userId, name);
                ((MainActivity) context).setFragmentVisible(frChatListner, "chat");
            }
        });

        return rowView;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }
}
