/*
 * Passes PhotoDetailActivity the name "Gallery82117", the string "gallery_5", its photo file array
 * and title.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Photo detail screen of Gallery82117.
 */
public class Gallery82117_Content extends PhotoDetailActivity {
    public Gallery82117_Content() {
        super("Gallery82117", "gallery_5", R.array.Gallery82117_photo_files, R.string.Gallery82117_activity_title);
    }
}
