/*
 * Passes PhotoDetailActivity the name "Gallery81618", the string "gallery_3", its photo file array
 * and title.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Photo detail screen of Gallery81618.
 */
public class Gallery81618_Content extends PhotoDetailActivity {
    public Gallery81618_Content() {
        super("Gallery81618", "gallery_3", R.array.Gallery81618_photo_files, R.string.Gallery81618_activity_title);
    }
}
