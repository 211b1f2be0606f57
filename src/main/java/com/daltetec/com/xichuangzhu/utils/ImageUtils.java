/*
 * Fetches an image from a URL on a new thread for each call and hands the decoded bitmap to the
 * view's UI thread.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageUtils {
    /** Loads off the main thread and sets the bitmap on it; on failure the view stays as it was. */
    public static void loadImage(final String url, final ImageView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Data that does not decode gives null and leaves the view untouched.
                    if (bitmap == null) return;
                    // post runs the task on the thread that owns the view, which is where
                    // setImageBitmap must happen.
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    L.e("image--" + url + " " + e);
                }
            }
        }).start();
    }
}
