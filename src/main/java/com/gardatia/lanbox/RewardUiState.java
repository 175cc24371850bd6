package com.gardatia.lanbox;

import android.widget.TextView;

/**
 * The reward card's view state: the note under the card (reward note or privacy-options link) and
 * the host's watch button, which looks active only while Watch would show an ad at once. It stays
 * clickable, so a tap before an ad is ready says why.
 */
public final class RewardUiState {
    public final MainActivity host;
    public final TextView noteText;

    public RewardUiState(MainActivity host, TextView noteText) {
        this.host = host;
        this.noteText = noteText;
    }

    public void refresh() {
        AdManager adManager = host.rewardAdManager;
        if (host.isActive()) {
            host.rewardWatchButton.setAlpha(adManager.rewardedAd != null && !adManager.initialized ? 1f : 0.5f);
        }
    }
}
