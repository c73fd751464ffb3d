/*
 * Holds one nearby user's identity, photo data, decoded avatar, Smack presence type and chat
 * message data, plus two unread counters.
 */
package com.veltenor.helper;

import android.graphics.Bitmap;

import com.veltenor.ChatMessageHelper;

import org.jivesoftware.smack.packet.Presence;

public class NearbyHelper {
    public String id;
    public String username;
    public int photo;
    public String userPhotos;
    public String imei;
    public Bitmap avatar;
    public Presence.Type type;
    public ChatMessageHelper chatMessageHelper;
    /**
     * Both unread counters start at zero and are set separately.
     */
    public int unReadMsg = 0;

    public int unReadMessages=0;
}
