/*
 * Passes PhotoDetailActivity the name "Gallery82121", the string "gallery_6", its photo file array
 * and title.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Photo detail screen of Gallery82121.
 */
public class Gallery82121_Content extends PhotoDetailActivity {
    public Gallery82121_Content() {
        super("Gallery82121", "gallery_6", R.array.Gallery82121_photo_files, R.string.Gallery82121_activity_title);
    }
}
