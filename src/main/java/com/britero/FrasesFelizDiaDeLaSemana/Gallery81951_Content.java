/*
 * Passes PhotoDetailActivity the name "Gallery81951", the string "gallery_4", its photo file array
 * and title.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Photo detail screen of Gallery81951.
 */
public class Gallery81951_Content extends PhotoDetailActivity {
    public Gallery81951_Content() {
        super("Gallery81951", "gallery_4", R.array.Gallery81951_photo_files, R.string.Gallery81951_activity_title);
    }
}
