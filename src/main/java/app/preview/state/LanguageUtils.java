package app.preview.state;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Questions about the user's language. The locale is the default one, or the one taken by
 * init().
 */
public class LanguageUtils {
    private static Locale locale;

    public static void init() {
        locale = Locale.getDefault();
    }

    private static Locale current() {
        return locale != null ? locale : Locale.getDefault();
    }

    /** Dates are written day first, e.g. 31.12.2024. */
    public static boolean isDayFirstLocale() {
        return shortDatePattern().startsWith("d");
    }

    /** Dates are written month first, e.g. 12/31/2024. */
    public static boolean isMonthFirstLocale() {
        return shortDatePattern().startsWith("M");
    }

    public static boolean isChinese() {
        return "zh".equals(current().getLanguage());
    }

    public static boolean isTurkish() {
        return "tr".equals(current().getLanguage());
    }

    public static boolean isRussian() {
        return "ru".equals(current().getLanguage());
    }

    private static String shortDatePattern() {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, current());
        return format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "";
    }
}
