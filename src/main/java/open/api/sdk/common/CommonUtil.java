/*
 * Formats a Date as text through SimpleDateFormat, defaulting to the current time and the pattern
 * yyyyMMdd HH:mm:ss; a fresh formatter is built per call, so nothing is shared between threads.
 */
package open.api.sdk.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {
    public static String localString() {
        return localString("yyyyMMdd HH:mm:ss", new Date());
    }

    public static String localString(String format) {
        Date date = new Date();
        return localString(format, date);
    }

    public static String localString(String format, Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }
}
