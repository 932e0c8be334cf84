/*
 * Passes PhotoDetailActivity the name "Gallery82308", the string "gallery_7", its photo file array
 * and title.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Photo detail screen of Gallery82308.
 */
public class Gallery82308_Content extends PhotoDetailActivity {
    public Gallery82308_Content() {
        super("Gallery82308", "gallery_7", R.array.Gallery82308_photo_files, R.string.Gallery82308_activity_title);
    }
}
