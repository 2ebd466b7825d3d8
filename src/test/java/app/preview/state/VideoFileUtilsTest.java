/*
 * Checks that VideoFileUtils.getDurationMillis counts across a month boundary, where a span from
 * 30 seconds before midnight to 30 seconds after gives 60000 ms, and that it returns -1 for a null
 * file.
 */
package app.preview.state;

import static org.junit.Assert.assertEquals;

import com.Player.Source.TVideoFile;

import org.junit.Test;

public class VideoFileUtilsTest {

    /** A recording across a month end lasts its real length (Jan 31 23:59:30 to Feb 1 00:00:30). */
    @Test
    public void durationCrossesMonthEnds() {
        TVideoFile file = new TVideoFile();
        file.syear = 2024; file.smonth = 1; file.sday = 31; file.shour = 23; file.sminute = 59; file.ssecond = 30;
        file.eyear = 2024; file.emonth = 2; file.eday = 1; file.ehour = 0; file.eminute = 0; file.esecond = 30;
        assertEquals(60000, VideoFileUtils.getDurationMillis(file));
        assertEquals(-1, VideoFileUtils.getDurationMillis(null));
    }
}
