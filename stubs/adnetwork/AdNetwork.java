/*
 * Stand-in for the ad network: no ad is fetched or shown. Ads are only counted; a rewarded video
 * counts as watched at once and hands out its reward.
 */
package adnetwork;

import android.app.Activity;

public final class AdNetwork {
	private static int sFullPageAdsShown;
	private static int sRewardedVideosShown;

	private AdNetwork() {
	}

	public static void showFullPageAd(final Activity pActivity) {
		sFullPageAdsShown++;
	}

	public static int getFullPageAdsShown() {
		return sFullPageAdsShown;
	}

	public static int getRewardedVideosShown() {
		return sRewardedVideosShown;
	}

	public static void showRewardedVideo(final Activity pActivity, final Runnable pOnRewarded) {
		sRewardedVideosShown++;
		pActivity.runOnUiThread(pOnRewarded);
	}
}
