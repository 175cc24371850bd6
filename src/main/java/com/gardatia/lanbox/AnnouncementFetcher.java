/*
 * Fetches the announcement JSON without an auth token, using 3-second connect and read timeouts.
 */
package com.gardatia.lanbox;

import java.util.concurrent.Callable;

public final class AnnouncementFetcher implements Callable {
    @Override
    public final Object call() {
        return AppUtils.sendJsonRequest("GET", "/api/mobile/announcement", null, null, 3000, 3000);
    }
}
