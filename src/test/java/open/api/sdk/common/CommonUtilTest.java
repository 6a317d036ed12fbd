/*
 * Tests CommonUtil's local-time formatting, once with an explicit pattern and date and once with
 * its default format under a shifted default time zone.
 */
package open.api.sdk.common;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommonUtilTest {

    @Test
    void formatsTheGivenDateInLocalTime() {
        // GregorianCalendar months start at 0, so 0 is January.
        assertEquals("2026-01-02 15:04:05",
                CommonUtil.localString("yyyy-MM-dd HH:mm:ss", new GregorianCalendar(2026, 0, 2, 15, 4, 5).getTime()));
    }

    @Test
    void defaultFormatShowsAfternoonOnTheTwentyFourHourClock() {
        TimeZone saved = TimeZone.getDefault();
        // A zone where it is now 15:xx local time.
        int offset = (27 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
        try {
            String local = CommonUtil.localString();
            // 16 is accepted in case the hour turns between picking the zone and formatting.
            assertTrue(local.matches("\\d{8} 1[56]:\\d{2}:\\d{2}"), local);
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
