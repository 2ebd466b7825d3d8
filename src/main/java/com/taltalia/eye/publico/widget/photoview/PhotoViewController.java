package com.taltalia.eye.publico.widget.photoview;

import callback.PlayWindowListener;

/**
 * A view helper attached to one play window's picture (a zoom or display-mode attacher), held by
 * the play page while that window is shown that way.
 */
public interface PhotoViewController {
    /** Tells the page of changes made through the picture. */
    void attachTo(PlayWindowListener listener);

    /** Detaches from the picture, leaving it as it was before. */
    void cleanup();

    /** Detaches from the picture and drops the page. */
    void release();
}
