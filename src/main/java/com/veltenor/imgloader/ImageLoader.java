/*
 * Fetches a picture on a fresh thread per call, decodes it into a Bitmap, then posts it to a
 * main-looper Handler so the ImageView is only set on the UI thread. Failures while opening,
 * reading or decoding go to ExceptionHandler.appendLog and leave the view as it was.
 */
package com.veltenor.imgloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.veltenor.helper.ExceptionHandler;

import java.io.InputStream;
import java.net.URL;

/** Loads a picture from its URL on a background thread and shows it on the UI thread. */
public class ImageLoader {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        // Closed in finally so the stream is released even when decoding throws.
                        in.close();
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // decodeStream gives null for data it cannot decode, which clears the
                            // view.
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    ExceptionHandler.appendLog(e);
                }
            }
        }).start();
    }
}
