package app.response;

import d0.g_2;

/**
 * Hit and miss counters are unsynchronized longs, so concurrent callers need outside locking.
 */
public class ConnectionStats {
    private long hitCount = 0;
    private long missCount = 0;
    private final g_2 hitListener;
    private final g_2 missListener;

    public ConnectionStats(g_2 hitListener, g_2 missListener) {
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
