package com.oblerix.sanrenxing;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.bumptech.glide.Glide;
import com.facebook.soloader.SoLoader;
import com.oblerix.sanrenxing.db.MyDBManager;

import org.robolectric.util.ReflectionHelpers;
import org.xutils.x;

import java.security.Security;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part under Robolectric, which uses this class in place of AppContext: Fresco's
 * SoLoader in test mode (there is no native library dir here), the package's signing
 * certificate and the Android Keystore, as a device has them; and a fresh database and Glide for each test, as a new
 * process has (xUtils keeps the database and the application of the last test, whose files are
 * gone; Glide keeps its loads, whose answers went to the last test's main looper).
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
		ReflectionHelpers.setStaticField(x.Ext.class, "app", null); // x.Ext.init keeps only the first app
		ReflectionHelpers.setStaticField(Glide.class, "glide", null); // loads left by a former test never end
		SoLoader.setInTestMode();
		if (Security.getProvider("AndroidKeyStore") == null) {
			Security.addProvider(new TestKeyStore());
		}
		PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
		info.signatures = new Signature[] { new Signature("3082010a0282010100c0ffee") };
		super.onCreate();
	}
}
