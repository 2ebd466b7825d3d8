package window;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltalia.eye.publico.entity.ChannelInfo;

/**
 * Look-ups of a play grid's windows through its ChannelInfo (the grid's adapter keeps each
 * window's layout there): the window layout (a RelativeLayout) of a global position and its
 * ImageView (child 0).
 */
public class WindowHelper {

    private WindowHelper() {
    }

    public static RelativeLayout findWindowLayout(int position, ChannelInfo info) {
        if (info == null) {
            return null;
        }
        ViewGroup window = info.getLayoutCache().get(position);
        return window instanceof RelativeLayout ? (RelativeLayout) window : null;
    }

    public static ImageView findWindowImage(int position, ChannelInfo info) {
        RelativeLayout window = findWindowLayout(position, info);
        if (window != null && window.getChildAt(0) instanceof ImageView) {
            return (ImageView) window.getChildAt(0);
        }
        return null;
    }

    public static View getWindowView(int position, ChannelInfo info) {
        return findWindowLayout(position, info);
    }

    public static ImageView getImageView(int position, ChannelInfo info) {
        return findWindowImage(position, info);
    }

    public static ImageView getZoomImageView(int position, ChannelInfo info) {
        return findWindowImage(position, info);
    }

    public static ImageView getWindowImage(int position, ChannelInfo info) {
        return findWindowImage(position, info);
    }

    /** A playing window shows its picture on black. */
    public static void startWindowPlay(Context context, int position, ChannelInfo info) {
        ImageView image = findWindowImage(position, info);
        if (image != null) {
            image.setBackgroundColor(Color.BLACK);
        }
    }

    /** A stopped window drops its last picture. */
    public static void stopWindowPlay(int position, ChannelInfo info) {
        ImageView image = findWindowImage(position, info);
        if (image != null) {
            image.setImageBitmap(null);
        }
    }

    /** The width of one window: the screen width over the grid's columns. */
    public static int getCellSize(Context context, ChannelInfo info) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return width / Math.max(1, info.getColumns());
    }

    public static boolean isSingleWindowMode(ChannelInfo info) {
        return info != null && info.getLayoutCount() == 1;
    }
}
