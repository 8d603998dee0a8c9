/*
 * Stand-in for the ad network: no ad is fetched or shown. A full-page ad is only counted; a
 * rewarded video counts as watched at once and hands out its reward.
 */
package adnetwork;

import android.app.Activity;

public final class AdNetwork {
	private static int sFullPageAdsShown;

	private AdNetwork() {
	}

	public static void showFullPageAd(final Activity pActivity) {
		sFullPageAdsShown++;
	}

	public static int getFullPageAdsShown() {
		return sFullPageAdsShown;
	}

	public static void showRewardedVideo(final Activity pActivity, final Runnable pOnRewarded) {
		pActivity.runOnUiThread(pOnRewarded);
	}
}
