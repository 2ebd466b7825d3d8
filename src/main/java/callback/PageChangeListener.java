package callback;

import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;

/**
 * Page changes of the paged grid: onPageChanging when a new page is about to show, onPageChanged
 * when it has settled.
 */
public interface PageChangeListener {
    void onPageChanging(int currentPage);

    void onPageChanged(PagedDragDropGrid pagedView, int currentPage, int pageCount);
}
