/*
 * Counts hits and misses as two long totals starting at zero, and keeps the two
 * HttpTransportMetrics passed at construction.
 */
package app.response;

import org.apache.http.io.HttpTransportMetrics;

public class ConnectionStats {
    private long hitCount = 0;
    private long missCount = 0;
    private final HttpTransportMetrics hitListener;
    private final HttpTransportMetrics missListener;

    public ConnectionStats(HttpTransportMetrics hitListener, HttpTransportMetrics missListener) {
        this.hitListener = hitListener;
        this.missListener = missListener;
    }
    public void recordHit() {
        hitCount++;
    }

    public void recordMiss() {
        missCount++;
    }
}
