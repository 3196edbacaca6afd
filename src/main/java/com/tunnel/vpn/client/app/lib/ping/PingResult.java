/*
 * A plain holder with public mutable fields and no checks: entries starts empty and may hold
 * repeated sids or any int time.
 */
package com.tunnel.vpn.client.app.lib.ping;

import java.util.ArrayList;
import java.util.List;

/**
 * The last pings, saved as "last_ping" JSON: one entry per server sid, the time in ms.
 */
public class PingResult {
    public List<Entry> entries = new ArrayList<>();

    public static class Entry {
        public String sid;
        public int pingTime;

        public Entry(String sid, int pingTime) {
            this.sid = sid;
            this.pingTime = pingTime;
        }
    }
}
