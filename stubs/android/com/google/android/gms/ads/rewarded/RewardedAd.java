// Stand-in for the Google Mobile Ads SDK's RewardedAd, which is not served here. A load gives an ad at
// once. Showing it plays no video: it does what the ad network does when the user earns the reward:
// it calls the app server's server-side verification URL once (off the main thread), with the user id
// and custom data from the verification options, and then tells the app (earned reward, then
// dismissed) on the main thread. An ad shows only once.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class RewardedAd {
    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private ServerSideVerificationOptions verificationOptions = new ServerSideVerificationOptions.Builder().build();
    private FullScreenContentCallback contentCallback;
    private boolean shown;

    RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            main().post(() -> callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit ID.", "com.google.android.gms.ads")));
            return;
        }
        main().post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        verificationOptions = options;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = contentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        shown = true;
        ServerSideVerificationOptions options = verificationOptions;
        Thread report = new Thread(() -> {
            reportReward(options);
            main().post(() -> {
                listener.onUserEarnedReward(new RewardItem() {});
                if (callback != null) callback.onAdDismissedFullScreenContent();
            });
        }, "rewarded-ad-ssv");
        report.setDaemon(true);
        report.start();
    }

    private static void reportReward(ServerSideVerificationOptions options) {
        try {
            URL url = new URL(System.getProperty("lanbox.api", "https://api.example") + "/api/ads/ssv?user_id="
                    + URLEncoder.encode(options.getUserId(), StandardCharsets.UTF_8.name()) + "&custom_data="
                    + URLEncoder.encode(options.getCustomData(), StandardCharsets.UTF_8.name()));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w("Ads", "Server-side verification call failed", e);
        }
    }
}
