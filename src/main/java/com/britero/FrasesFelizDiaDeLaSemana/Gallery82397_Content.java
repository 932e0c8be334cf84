/*
 * Passes PhotoDetailActivity the name "Gallery82397", the string "gallery_9", its photo file array
 * and title.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Photo detail screen of Gallery82397.
 */
public class Gallery82397_Content extends PhotoDetailActivity {
    public Gallery82397_Content() {
        super("Gallery82397", "gallery_9", R.array.Gallery82397_photo_files, R.string.Gallery82397_activity_title);
    }
}
