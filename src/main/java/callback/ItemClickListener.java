package callback;

import android.view.ViewGroup;

/**
 * A tap on a play window of the paged grid.
 */
public interface ItemClickListener {
    void onItemClick(ViewGroup parent, int currentPage, int position, int globalPosition);
}
