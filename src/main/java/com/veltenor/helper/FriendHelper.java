/*
 * Pairs one Smack roster entry with that friend's presence mode, a decoded avatar bitmap and a
 * ChatMessageHelper.
 */
package com.veltenor.helper;

import android.graphics.Bitmap;

import com.veltenor.ChatMessageHelper;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.RosterEntry;

public class FriendHelper {

    public RosterEntry rosterEntry;
    public Presence.Mode mode;
    public Bitmap avtar;
    public ChatMessageHelper chatMessageHelper;

}
