/*
 * Saves an image to storage once a Universal Image Loader request finishes. The constructor keeps
 * the context, prefix, code and image values. When loading completes, a new thread starts an
 * AsyncTask, and that task passes those stored values to Util.saveImage rather than passing the
 * loaded bitmap.
 */
package com.ixmerex.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoaderTarget extends SimpleImageLoadingListener {

    private Context context;
    private String prefix;
    private String code;
    private String image;

    public ImageLoaderTarget(Context context, String prefix, String code, String image) {
        this.context = context;
        this.prefix = prefix;
        this.code = code;
        this.image = image;
    }


    /**
     * The callback starts a plain thread, and that thread only executes the task, so
     * Util.saveImage always runs off the calling thread.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                new saveImage().execute();
            }
        });
        thread.start();
    }

    /**
     * The task reads the outer instance's fields, so every run saves the same values given to the
     * constructor.
     */
    private class saveImage extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result;
            try {
                // The final "0" argument is fixed for every save made through this listener.
                Util.saveImage(context, prefix, code, image, "0");
                result = "1";
            } catch (Exception e) {
                // Any exception is caught and returns "0", so a failed save never reaches the
                // image loader.
                result = "0";
            }
            return result;
        }
    }

}
