package app.preview.state;

import com.Player.Source.TVideoFile;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class VideoFileUtils {
    /**
     * Counts whole days between the dates (across month and year ends too), then the hour, minute
     * and second fields. Example: 23:59:50 to 00:00:10 the next day gives
     * (86400 - 82800 - 3540 - 40) * 1000 = 20000. A null file gives -1.
     */
    public static int getDurationMillis(TVideoFile videoFile) {
        if (videoFile == null) return -1;
        int days = dayNumber(videoFile.eyear, videoFile.emonth, videoFile.eday)
                - dayNumber(videoFile.syear, videoFile.smonth, videoFile.sday);
        int hours = videoFile.ehour - videoFile.shour;
        int minutes = videoFile.eminute - videoFile.sminute;
        int seconds = videoFile.esecond - videoFile.ssecond;
        return ((days * 86400) + (hours * 3600) + (minutes * 60) + seconds) * 1000;
    }

    /**
     * Days since 1970-01-01 of a date with a 1-based month, counted in UTC so no clock shift
     * changes the count.
     */
    private static int dayNumber(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return (int) (calendar.getTimeInMillis() / 86400000L);
    }

    public static Calendar getEndCalendar(TVideoFile videoFile) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, videoFile.eyear);
        // TVideoFile months are 1-based and Calendar months are 0-based. Milliseconds keep the
        // current time's value.
        calendar.set(Calendar.MONTH, videoFile.emonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, videoFile.eday);
        calendar.set(Calendar.HOUR_OF_DAY, videoFile.ehour);
        calendar.set(Calendar.MINUTE, videoFile.eminute);
        calendar.set(Calendar.SECOND, videoFile.esecond);
        return calendar;
    }

    public static Calendar getStartCalendar(TVideoFile videoFile) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, videoFile.syear);
        // Same 1-based to 0-based month shift as the end calendar.
        calendar.set(Calendar.MONTH, videoFile.smonth - 1);
        calendar.set(Calendar.DAY_OF_MONTH, videoFile.sday);
        calendar.set(Calendar.HOUR_OF_DAY, videoFile.shour);
        calendar.set(Calendar.MINUTE, videoFile.sminute);
        calendar.set(Calendar.SECOND, videoFile.ssecond);
        return calendar;
    }

}
