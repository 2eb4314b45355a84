package com.obbemex.passwordwallet;

/**
 * Build constants. This package is the trial edition; the pro edition is the package
 * com.obbemex.passwordwallet10.
 */
public class Constants {

	public enum STORE { PLAY, SAMSUNG, AMAZON }

	/** The store whose links this build opens. */
	public static final STORE APP_STORE = STORE.PLAY;

	/** Install-attribution ids handed to the Facebook install ping (not set for this build). */
	public static final String FACEBOOK_PRO_ID = "";
	public static final String FACEBOOK_TRIAL_ID = "";

	/** The trial edition: false. */
	public static boolean isPro() {
		return false;
	}
}
