package com.gardatia.lanbox;

/** Refreshes MainActivity's relay node list and schedules the next refresh. */
public final class NodeListRefresh implements Runnable {
    public final MainActivity activity;

    public NodeListRefresh(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.requestNodes();
        activity.scheduleNodeListRefresh();
    }
}
