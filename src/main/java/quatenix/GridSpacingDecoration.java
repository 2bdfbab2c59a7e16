/*
 * Adds spacing around items in a grid RecyclerView so that every column gets equal gaps, with or
 * without spacing along the outer edges.
 */
package quatenix;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (includeEdge) {
            // Left and right are split so that adjacent items add up to spacing. With spacing 10
            // and 3 columns, the left/right pairs are 10/3 for column 0, 7/6 for column 1 and 4/10
            // for column 2.
            outRect.left = this.spacing - column * this.spacing / this.spanCount;
            outRect.right = (column + 1) * this.spacing / spanCount;

            if (position < spanCount) { // top edge
                outRect.top = this.spacing;
            }

            outRect.bottom = this.spacing; // item bottom
        } else {
            // Without edges the outer sides get 0. With spacing 10 and 3 columns the pairs are
            // 0/7, 3/4 and 6/0, and only rows after the first get top spacing.
            outRect.left = column * this.spacing / spanCount;
            outRect.right = this.spacing - (column + 1) * this.spacing / spanCount;

            if (position >= spanCount) {
                outRect.top = this.spacing; // item top
            }
        }
    }
}
