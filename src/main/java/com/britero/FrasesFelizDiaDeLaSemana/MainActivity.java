/*
 * Shows the gallery titles in a plain list and starts the gallery activity for the row tapped.
 * GALLERIES and GALLERY_TITLES are parallel arrays. The rows are the titles in array order, and a
 * click uses the row position to pick the class, so both arrays must keep the same length and
 * order.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 Start screen: lists the galleries by title and opens the one tapped.
 *
 * The galleries name this class as their parent (R.array.activity_000_classes).
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Entry i here must match entry i in GALLERY_TITLES, so a new gallery must be added to both at
     * the same position.
     */
    static final Class<?>[] GALLERIES = {
            Gallery81618.class, Gallery81951.class, Gallery82117.class,
            Gallery82121.class, Gallery82308.class, Gallery82396.class,
            Gallery82397.class, Gallery209390.class, Gallery211114.class};
    static final int[] GALLERY_TITLES = {
            R.string.Gallery81618_activity_title, R.string.Gallery81951_activity_title, R.string.Gallery82117_activity_title,
            R.string.Gallery82121_activity_title, R.string.Gallery82308_activity_title, R.string.Gallery82396_activity_title,
            R.string.Gallery82397_activity_title, R.string.Gallery209390_activity_title, R.string.Gallery211114_activity_title};

    @Override
    protected void onCreate(Bundle inState) {
        super.onCreate(inState);
        setContentView(R.layout.gallery_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        ListView list = (ListView) findViewById(R.id.gallery_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the row index, and it equals the array index because the adapter
                // holds the titles in array order.
                ActivityLauncher.launch(MainActivity.this, new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
    }
}
