package com.obbemex.passwordwallet;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Fails when the build stops making R or the manifest's resources stop loading. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void appResourcesResolveThroughTheManifest() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Password Wallet", context.getString(R.string.app_name));
		assertEquals("com.obbemex.passwordwallet", context.getPackageName());
	}
}
