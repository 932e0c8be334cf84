/*
 * Passes PhotoDetailActivity the name "Gallery209390", the string "gallery_10", its photo file
 * array and its title.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Photo detail screen of Gallery209390.
 */
public class Gallery209390_Content extends PhotoDetailActivity {
    public Gallery209390_Content() {
        super("Gallery209390", "gallery_10", R.array.Gallery209390_photo_files, R.string.Gallery209390_activity_title);
    }
}
