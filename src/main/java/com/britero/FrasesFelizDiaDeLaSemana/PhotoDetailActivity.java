/*
 * Base for each gallery's photo screen. A subclass passes its gallery name, asset folder, photo
 * list and title to the constructor, and onCreate turns the intent's position into an asset path
 * and hands it to an ImageLoadTask. The remaining methods answer AndromoActivity's hooks with
 * fixed values for a detail screen.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

/**
 Photo detail screen shared by the galleries.
 *
 * Shows the gallery's photo at the intent's "index_position" extra, from the
 * same asset path the gallery builds (<gallery>/<folder>/<photo file>). The
 * toolbar carries the gallery's title and Up leads back to the gallery.
 */
public abstract class PhotoDetailActivity extends AndromoActivity {
    /**
     * Static, so one checker serves every detail screen in the process.
     */
    private static final AndromoActivity.ReachabilityChecker reachabilityChecker = new AndromoActivity.ReachabilityChecker();
    private final String galleryName;
    private final String folderName;
    private final int photoFilesArrayId;
    private final int titleId;

    /**
     * @param galleryName the gallery's class name, also its asset folder, e.g. "Gallery81618"
     * @param folderName the gallery's asset subfolder, e.g. "gallery_3"
     * @param photoFilesArrayId the gallery's photo_files array
     * @param titleId the gallery's title
     */
    protected PhotoDetailActivity(String galleryName, String folderName, int photoFilesArrayId, int titleId) {
        this.galleryName = galleryName;
        this.folderName = folderName;
        this.photoFilesArrayId = photoFilesArrayId;
        this.titleId = titleId;
    }

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setToolbarTitle(titleId);
        String[] photoFiles = getResources().getStringArray(photoFilesArrayId);
        // -1 is also what an intent without the extra yields, and the bounds check below rejects
        // it the same way.
        int position = getIntent().getIntExtra("index_position", -1);
        //
        // A tap on an unbound thumbnail sends position -1: there is no photo to show.
        //
        if (position < 0 || position >= photoFiles.length) {
            finish();
            return;
        }
        String assetPath = getPhotoAssetPath(photoFiles[position]);
        ImageView photoView = (ImageView) findViewById(R.id.photo);
        // The tag must equal the path before the task runs, since ImageLoadTask only sets the
        // image while the tag still matches.
        photoView.setTag(assetPath);
        // Starts the decode directly rather than through ImageLoader.loadDrawable, so a cached
        // copy is not consulted, although the finished drawable is still put in the cache.
        new ImageLoadTask(photoView, assetPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     Builds a photo's asset path as the gallery's getPhotoAssetPath does.
     */
    String getPhotoAssetPath(String photoFile) {
        // Example: galleryName "Gallery81618" and folderName "gallery_3" give
        // "Gallery81618/gallery_3/" followed by the file name.
        return galleryName + "/" + folderName + "/" + photoFile;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_detail);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     The gallery this photo belongs to.
     */
    @Override
    public String[] getParentClassNamesArray() {
        // The first element joins the package name and galleryName with a dot, so galleryName must
        // also be the simple name of the gallery class in that package. The second element is the
        // title shown for it.
        return new String[] {getPackageName() + "." + galleryName, getString(titleId)};
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
}
