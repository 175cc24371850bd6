package com.gardatia.lanbox;

/**
 * Small activity tasks selected by action. Values other than 0–4 disable the play pack button and
 * show the processing text.
 */
public final class MainActivityRunnable implements Runnable {
    public final int action;
	public final MainActivity activity;

    @Override
    public final void run() {
		int action = this.action;
		MainActivity mainActivity = this.activity;
		switch (action) {
			case 0:
				// Polling continues only while it is enabled and the third tab is open. Each run
				// schedules the next one 5 s later.
				mainActivity.lobbyRefreshLayout.setRefreshing(false);
				if (mainActivity.resumed && mainActivity.currentPage == 2) {
					mainActivity.handler.postDelayed(mainActivity.lobbyRefresh, 5000L);
					return;
				}
				return;
			case 1:
				mainActivity.loadDashboard(true);
				return;
			case 2:
				mainActivity.requestLobby(true);
				return;
			case 3:
				mainActivity.loadAnnouncement(false);
				return;
			case 4:
				// Same 5 s rescheduling for the first tab, which also stops once the activity is
				// no longer alive.
				if (mainActivity.resumed && mainActivity.isActive() && mainActivity.currentPage == 0) {
					mainActivity.handler.postDelayed(mainActivity.dashboardRefresh, 5000L);
					return;
				}
				return;
			default:
				mainActivity.playPackBuyButton.setEnabled(false);
				mainActivity.playPackBuyButton.setText(R.string.play_pack_processing);
				return;
		}
    }

    public MainActivityRunnable(MainActivity mainActivity, int action) {
		this.action = action;
        this.activity = mainActivity;
    }
}
