package open.api.sdk.common;

import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CommonUtilTest {

    @Test
    void formatsTheGivenDateInLocalTime() {
        assertEquals("2026-01-02 15:04:05",
                CommonUtil.localString("yyyy-MM-dd HH:mm:ss", new GregorianCalendar(2026, 0, 2, 15, 4, 5).getTime()));
    }
}
