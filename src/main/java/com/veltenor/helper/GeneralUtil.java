/*
 * Extracts a single frame from a video as a Bitmap. Any failure is rethrown as a Throwable
 * carrying the original message, and the retriever is released on every path.
 */
package com.veltenor.helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import java.util.HashMap;

public class GeneralUtil {
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {



        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {

            mediaMetadataRetriever = new MediaMetadataRetriever();
            // From this API level, the two-argument overload with an empty header map is used;
            // older platforms fall back to the plain path form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            // With no time argument, the platform picks the frame, and the result may be null if
            // no frame can be decoded.
            return mediaMetadataRetriever.getFrameAtTime();
        }
        catch (Exception e) {
            e.printStackTrace();
            // Only the original exception's message text is kept here; its stack trace is printed
            // just above.
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        } finally {
            // Guards against the constructor failing before the variable is assigned, which would
            // leave it null.
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
    }
}
