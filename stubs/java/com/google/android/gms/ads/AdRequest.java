/*
 * Stand-in for Google Mobile Ads' AdRequest, which is not served here. No ad is ever requested
 * with it.
 */
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
