/*
 * Holder for one video's id and URL, with a preset thumb URL unless overwritten.
 */
package com.veltenor.helper;

public class UserVideoHelper {
    public String id, url, thumb = "http://media.example/gtalk/video/video-overlay.png";

    public UserVideoHelper() {

    }
}
