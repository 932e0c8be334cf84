/*
 * Computes the pixel half-gap once in the constructor and gives every item the same offsets
 * regardless of position, so the grid's outer edges get only half a spacing.
 */
package com.britero.FrasesFelizDiaDeLaSemana;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 Puts an even gap between grid cells: half the spacing on every side of
 each cell, so neighbouring cells are one full spacing apart.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpacingPx;

    /**
     * @param context gives the screen density
     * @param spacingDp the gap between cells in dp
     */
    public GridSpacingDecoration(Context context, float spacingDp) {
        float spacingPx = spacingDp * context.getResources().getDisplayMetrics().density;
        // Example: 8 dp at density 2.0 is 16 px, so 8 px per side; 3 dp at density 1.5 is 4.5 px,
        // halved to 2.25 and rounded to 2.
        halfSpacingPx = Math.round(spacingPx / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacingPx, halfSpacingPx, halfSpacingPx, halfSpacingPx);
    }
}
