package app.preview.state;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorMatrix;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.Player.Core.PlayerClient;
import com.taltalia.eye.App;

import state.AppState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class SystemUtils {
    public static String formatDateTime(Date date) {
        // The pattern has minute precision, and parseDateTime reads the same pattern back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public static String formatDate(Date date, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(date);
    }

    public static PlayerClient getPlayerClient() {
        return App.getInstance().getPlayerClient();
    }

    public static String getConfigPath(Context context) {
        return "//data//data//".concat(context.getPackageName()).concat("//Config");
    }

    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        int index = fileName.lastIndexOf('#');
        if (index > 0) {
            fileName = fileName.substring(0, index);
        }

        index = fileName.lastIndexOf('?');
        if (index > 0) {
            fileName = fileName.substring(0, index);
        }

        index = fileName.lastIndexOf('/');
        if (index >= 0) {
            fileName = fileName.substring(index + 1);
        }

        // A path ending in '/' leaves nothing after the last slash and gives an empty extension.
        if (fileName.isEmpty()) {
            return "";
        }

        index = fileName.lastIndexOf('.');
        // Only the part after the last dot counts, so "a.tar.gz" gives "gz" and ".hidden" gives
        // "hidden".
        return index >= 0 ? fileName.substring(index + 1) : "";
    }

    public static String getMimeType(String filePath) {
        String extension = SystemUtils.getFileExtension(filePath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        // The wildcard type covers any extension the map does not know, including an empty one.
        if (mimeType == null) {
            return "*/*";
        }

        return mimeType;
    }

    public static Point getScreenSize(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return null;
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        // A non-zero flag measures the full real display; zero uses getMetrics, which can leave
        // out the system decoration areas.
        if (AppState.useRealMetrics != 0) {
            display.getRealMetrics(outMetrics);
        } else {
            display.getMetrics(outMetrics);
        }

        // The cached size in AppState is refreshed on every call; a null window manager returns
        // early and leaves it unchanged.
        AppState.screenWidth = outMetrics.widthPixels;
        AppState.screenHeight = outMetrics.heightPixels;
        return new Point(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    /**
     * After the system bars were shown or hidden: the screen size cached in AppState is read again.
     */
    public static void updateSystemUi(Activity activity) {
        if (activity != null) {
            getScreenSize(activity);
        }
    }

    public static int getStatusBarHeight(Context context) {
        // Stays 0 when the reflective lookup fails, so callers get a zero height rather than an
        // exception.
        int result = 0;

        // Reads the framework's internal status bar height resource id via reflection
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int identity = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            result = context.getResources().getDimensionPixelSize(identity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> info = manager.queryIntentActivities(intent, 0);
        return info.size() > 0;
    }

    public static boolean arrayContains(Integer[] data, int target) {
        // The int target is boxed and compared with equals, so null elements in data are passed
        // over without error.
        List<Integer> wrapper = Arrays.asList(data);
        return wrapper.contains(target);
    }

    public static boolean isImageFile(String filePath) {
        String mimeType = SystemUtils.getMimeType(filePath);
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Only the type of the active network is checked, not whether it is connected.
            return (activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return (activeNetwork != null) && (activeNetwork.isAvailable());
        }
    }

    public static boolean isVideoFile(String filePath) {
        String mimeType = SystemUtils.getMimeType(filePath);
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return (activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI);
        }
    }

    public static String removeNewlines(String s) {
        if (!TextUtils.isEmpty(s)) {
            // Only line feeds are removed; carriage returns and other whitespace stay. Null or
            // empty input gives an empty string.
            Pattern pattern = Pattern.compile("\n");
            Matcher matcher = pattern.matcher(s);
            return matcher.replaceAll("");
        } else {
            return "";
        }
    }

    public static ColorMatrix createBrightnessMatrix(float brightness) {
        ColorMatrix colorMatrix = new ColorMatrix();
        // Red, green and blue are each scaled by brightness + 1 and alpha is left as is: 0 leaves
        // colours unchanged, 0.5 turns a channel of 100 into 150, and -1 gives black.
        float value = brightness + 1;
        colorMatrix.set(new float[] {
                value, 0, 0, 0, 0,
                0, value, 0, 0, 0,
                0, 0, value, 0, 0,
                0, 0, 0, 1, 0
        });
        return colorMatrix;
    }

    public static Date parseDateTime(String dateStr) {
        // Line feeds are stripped first, so text that ends in a newline still parses, and the same
        // call turns null into an empty string.
        dateStr = removeNewlines(dateStr);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;

        try {
            // A string that does not match the pattern leaves date null, so callers must check for
            // null.
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static Date parseDate(String dateStr, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        Date date = null;

        try {
            // As in parseDateTime, a parse failure is logged and null is returned, but here line
            // feeds are not stripped first.
            date = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }
}
