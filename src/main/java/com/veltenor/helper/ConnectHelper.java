/*
 * Holds one user entry read from JSON. Gson maps the JSON keys to fields through the
 * SerializedName annotations, and the class is Serializable.
 */
package com.veltenor.helper;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Presence;

public class ConnectHelper implements Serializable {

    @SerializedName("user_id")
    public String id;

    @SerializedName("user_name")
    public String username;

    @SerializedName("islike")
    public String islike;

    @SerializedName("totlike")
    public String totallike;

    /**
     * Has no annotation, so Gson matches it by its field name, photo.
     */
    public int photo;

    @SerializedName("user_photos")
    public String userPhotos;

    @SerializedName("imei")
    public String imei;

    /**
     * A Smack presence type; it has no annotation, unlike the server-mapped fields above.
     */
    public Presence.Type type;

}
