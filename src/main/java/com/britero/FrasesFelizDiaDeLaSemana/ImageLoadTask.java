/*
 * Loads one asset bitmap for an ImageView on a background thread. The constructor reads the target
 * size on the main thread. doInBackground decodes the file twice, first for its bounds and then
 * subsampled, and onPostExecute puts the result in the shared ImageLoader cache before it touches
 * the view. The view's tag links the two ends: the caller must set it to the asset path before
 * execute, and a view whose tag has changed keeps its current image.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 Decodes an asset image off the main thread, scaled down to the size of
 its view, caches it in the ImageLoader and shows it in the view if the
 view's tag still holds the asset path.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String assetPath;
    private final Context context;
    private final int targetWidth;
    private final int targetHeight;

    /**
     * @param imageView the view to show the image in
     * @param assetPath the image's path under the app's assets
     */
    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
        // The application context is what the background thread uses for assets and resources.
        this.context = imageView.getContext().getApplicationContext();
        //
        // Read the size here, on the main thread. A view without a fixed size is
        // treated as screen sized.
        //
        DisplayMetrics metrics = imageView.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        targetWidth = (lp != null && lp.width > 0) ? lp.width : metrics.widthPixels;
        targetHeight = (lp != null && lp.height > 0) ? lp.height : metrics.heightPixels;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        AssetManager assets = context.getAssets();
        try {
            //
            // Read the image size first, then decode at the largest power-of-two
            // reduction that still covers the target size.
            //
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(assets, options);
            // Example: a 4000×3000 image with a 500×400 target doubles to 2 (2000×1500) and then 4
            // (1000×750). It stops there because 3000/8 is 375, which is under 400, so it decodes
            // at 1000×750. Both sides must stay at or above the target, so the result is never
            // smaller than the view unless the image already is.
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= targetWidth
                    && options.outHeight / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2;
            }
            // The same options object is reused, so bounds-only mode must be switched off here or
            // the second pass would also return no bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(assets, options);
            if (bitmap == null) {
                return null;
            }
            Resources res = context.getResources();
            return new BitmapDrawable(res, bitmap);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    /**
     * Opens a fresh stream on each call because the bounds pass consumes the first one; the
     * finally closes it even when decoding throws.
     */
    private Bitmap decode(AssetManager assets, BitmapFactory.Options options) throws IOException {
        InputStream in = assets.open(assetPath);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) {
            return;
        }
        // The drawable is cached even when the view has moved on, so a later request for this path
        // finds it.
        ImageLoader.getInstance(context).put(assetPath, drawable);
        //
        // A recycled view may have been bound to another photo meanwhile.
        //
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
