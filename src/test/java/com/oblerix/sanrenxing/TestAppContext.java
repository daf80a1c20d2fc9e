package com.oblerix.sanrenxing;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.facebook.soloader.SoLoader;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, which uses this class in place of AppContext: Fresco's
 * SoLoader in test mode (there is no native library dir here), and the package's signing
 * certificate, as a device has it.
 */
public class TestAppContext extends AppContext {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
		info.signatures = new Signature[] { new Signature("3082010a0282010100c0ffee") };
		super.onCreate();
	}
}
