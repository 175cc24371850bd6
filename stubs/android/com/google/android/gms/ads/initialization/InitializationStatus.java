// Stand-in for the Google Mobile Ads SDK's InitializationStatus: no adapters to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {}
