/*
 * Creates a FroyoGestureDetector for the context and attaches the given listener before returning
 * it, so callers receive a detector already wired to their callbacks.
 */
package gesture;

import android.content.Context;

import com.taltalia.eye.publico.widget.photoview.gestures.FroyoGestureDetector;

public abstract class GestureDetectorFactory {
    public static gesture.GestureDetector create(Context context,
                                                 gesture.GestureListener listener) {
        gesture.GestureDetector mDetector = new FroyoGestureDetector(
                context);
        mDetector.setOnGestureListener(listener);
        return mDetector;
    }
}
