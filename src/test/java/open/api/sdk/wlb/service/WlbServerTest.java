/*
 * Tests WlbServer's weighted pick and its background validity scan, each by calling init with a
 * fresh server list.
 */
package open.api.sdk.wlb.service;

import java.util.Arrays;
import java.util.Collections;

import open.api.sdk.wlb.entity.ServerInfo;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class WlbServerTest {

    @Test
    void picksLeastAccessesPerWeightAmongValidServers() {
        ServerInfo a = new ServerInfo("127.0.0.1", 8081, 2);
        ServerInfo b = new ServerInfo("127.0.0.1", 8082, 1);
        ServerInfo invalid = new ServerInfo("127.0.0.1", 8083, 5);
        invalid.setValid(false);
        ServerInfo noWeight = new ServerInfo("127.0.0.1", 8084, 0);
        WlbServer.init(Arrays.asList(a, b, invalid, noWeight));
        ServerInfo[] picks = new ServerInfo[6];
        for (int i = 0; i < picks.length; i++) {
            picks[i] = WlbServer.getServerInfo();
        }
        // Access counts over weight trace the picks. First 0/2 ties 0/1, and a, listed first,
        // wins. Then b at 0 beats 0.5, and a at 0.5 beats 1. Next 1.0 ties and a wins, b at 1
        // beats 1.5, and a at 1.5 beats 2. The invalid and zero-weight servers are never picked.
        assertArrayEquals(new ServerInfo[]{a, b, a, a, b, a}, picks);
    }

    @Test
    void scanMarksServersValid() throws InterruptedException {
        // Every time is a multiple of port 1, so the scan, 10 seconds after init, finds it valid.
        ServerInfo server = new ServerInfo("127.0.0.1", 1, 1);
        server.setValid(false);
        WlbServer.init(Collections.singletonList(server));
        assertNull(WlbServer.getServerInfo());
        // Polls up to 150 times at 100 ms, 15 seconds in all, to outlast the scan.
        for (int i = 0; i < 150 && !server.isValid(); i++) {
            Thread.sleep(100);
        }
        assertSame(server, WlbServer.getServerInfo());
    }
}
