package helper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ramona0.eye.R;
import com.taltalia.eye.publico.entity.ChannelInfo;

import mode.DisplayMode;
import window.WindowHelper;

/**
 * The live preview's window look-ups: a window's ImageView with the grid's display mode applied,
 * and the alarm badge shown on a window while its channel reports an alarm.
 */
public class PreviewWindowHelper {

    private PreviewWindowHelper() {
    }

    /** The window's ImageView, scaled per the display mode (whole frame or stretched). */
    public static ImageView updateImage(int position, ChannelInfo info) {
        ImageView image = WindowHelper.findWindowImage(position, info);
        if (image != null) {
            image.setScaleType(info.getDisplayMode() == DisplayMode.EQUAL_PROPORTION_MODE
                    ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        }
        return image;
    }

    public static ImageView getImageView(int position, ChannelInfo info) {
        return WindowHelper.findWindowImage(position, info);
    }

    /** Puts (or updates) the alarm badge on the window; type is the alarm type the device sent. */
    public static void showAlarm(Context context, int position, ChannelInfo info, int type) {
        RelativeLayout window = WindowHelper.findWindowLayout(position, info);
        if (window == null) {
            return;
        }
        TextView badge = window.findViewById(R.id.preview_alarm_badge);
        if (badge == null) {
            badge = new TextView(context);
            badge.setId(R.id.preview_alarm_badge);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            badge.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            window.addView(badge, params);
        }
        badge.setText(context.getString(R.string.preview_alarm_badge, type));
    }

    public static void hideAlarm(int position, ChannelInfo info) {
        RelativeLayout window = WindowHelper.findWindowLayout(position, info);
        if (window != null) {
            TextView badge = window.findViewById(R.id.preview_alarm_badge);
            if (badge != null) {
                window.removeView(badge);
            }
        }
    }
}
