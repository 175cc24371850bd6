/*
 * Carries one small MainActivity step, picked by action, so it can be posted to the handler or the
 * UI thread. Actions 0 and 4 re-post the lobby or dashboard refresh runnables for 5 seconds later
 * while their page is showing. Actions 1 to 3 start loads, and any other action shows the
 * play-pack button as processing.
 */
package com.gardatia.lanbox;

public final class MainActivityRunnable implements Runnable {
    public final int action;
	public final MainActivity activity;

    @Override
    public final void run() {
		switch (action) {
			case 0:
				// Polling continues only while the activity is resumed and the third tab is open.
				// Each run schedules the next one 5 s later.
				activity.lobbyRefreshLayout.setRefreshing(false);
				if (activity.resumed && activity.currentPage == 2) {
					activity.handler.postDelayed(activity.lobbyRefresh, 5000L);
					return;
				}
				return;
			case 1:
				activity.loadDashboard(true);
				return;
			case 2:
				activity.requestLobby(true);
				return;
			case 3:
				activity.loadAnnouncement(false);
				return;
			case 4:
				// Unlike lobby polling, the dashboard loop also needs isActive, and it is tied to
				// the first tab.
				if (activity.resumed && activity.isActive() && activity.currentPage == 0) {
					activity.handler.postDelayed(activity.dashboardRefresh, 5000L);
					return;
				}
				return;
			default:
				// Disabling the button blocks repeat taps while the purchase is handled.
				activity.playPackBuyButton.setEnabled(false);
				activity.playPackBuyButton.setText(R.string.play_pack_processing);
				return;
		}
    }

    public MainActivityRunnable(MainActivity mainActivity, int action) {
		this.action = action;
        this.activity = mainActivity;
    }
}
