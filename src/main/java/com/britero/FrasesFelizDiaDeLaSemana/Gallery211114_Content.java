/*
 * Passes PhotoDetailActivity the name "Gallery211114", the string "gallery_12", its photo file
 * array and its title.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Photo detail screen of Gallery211114.
 */
public class Gallery211114_Content extends PhotoDetailActivity {
    public Gallery211114_Content() {
        super("Gallery211114", "gallery_12", R.array.Gallery211114_photo_files, R.string.Gallery211114_activity_title);
    }
}
