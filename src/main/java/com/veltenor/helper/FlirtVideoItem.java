/*
 * Holds one flirt video entry as plain public fields with matching getters and setters, so callers
 * may use either. The like flag and the counts are strings, and the bitmap slot holds an already
 * loaded thumbnail, which has a setter but no getter.
 */
package com.veltenor.helper;

import android.graphics.Bitmap;

/** One flirt video as the flirt screens list it. */
public class FlirtVideoItem {
    /**
     * likecount, commentcount and islike are strings, so any arithmetic on them needs parsing
     * first.
     */
    public String id, userId, videoUrl, imageUrl, imei, islike, name, likecount, commentcount, userphoto;
    public Bitmap bitmap;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getIslike() { return islike; }
    public void setIslike(String islike) { this.islike = islike; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getLikecount() { return likecount; }
    public void setLikecount(String likecount) { this.likecount = likecount; }
    public String getCommentcount() { return commentcount; }
    public void setCommentcount(String commentcount) { this.commentcount = commentcount; }
    public String getUserphoto() { return userphoto; }
    public void setUserphoto(String userphoto) { this.userphoto = userphoto; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
}
