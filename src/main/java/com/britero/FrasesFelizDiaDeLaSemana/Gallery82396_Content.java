/*
 * Passes PhotoDetailActivity the name "Gallery82396", the string "gallery_8", its photo file array
 * and title.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Photo detail screen of Gallery82396.
 */
public class Gallery82396_Content extends PhotoDetailActivity {
    public Gallery82396_Content() {
        super("Gallery82396", "gallery_8", R.array.Gallery82396_photo_files, R.string.Gallery82396_activity_title);
    }
}
