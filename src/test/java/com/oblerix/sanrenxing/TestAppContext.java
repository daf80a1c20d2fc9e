package com.oblerix.sanrenxing;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.facebook.soloader.SoLoader;
import com.oblerix.sanrenxing.db.MyDBManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, which uses this class in place of AppContext: Fresco's
 * SoLoader in test mode (there is no native library dir here), and the package's signing
 * certificate, as a device has it; and a fresh database for each test (xUtils keeps the one it
 * opened for the last test, whose files are gone).
 */
public class TestAppContext extends AppContext {

	@Override
	public void onCreate() {
		if (MyDBManager.keysDBDao != null) {
			try {
				MyDBManager.keysDBDao.close();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		SoLoader.setInTestMode();
		PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
		info.signatures = new Signature[] { new Signature("3082010a0282010100c0ffee") };
		super.onCreate();
	}
}
