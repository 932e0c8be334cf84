package com.britero.FrasesFelizDiaDeLaSemana;

/**
 Receives taps on a gallery thumbnail.
 */
public interface PhotoClickListener {
    /**
     Opens the detail screen for the photo at an adapter position.
     *
     * @param position the adapter position of the tapped thumbnail
     */
    void openPhotoDetail(int position);
}
