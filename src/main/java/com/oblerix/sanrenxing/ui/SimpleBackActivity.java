/*
 * Hosts one page's fragment. It reads the page value from the intent, looks up the SimpleBackPage,
 * creates that page's fragment class by reflection and places it in the container. An unknown
 * value closes the screen.
 */
package com.oblerix.sanrenxing.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.oblerix.sanrenxing.R;
import com.oblerix.sanrenxing.base.BaseActivity;
import com.oblerix.sanrenxing.bean.SimpleBackPage;

import org.xutils.view.annotation.ContentView;

/**
 * Shows the fragment of the page whose value comes in the int extra "BUNDLE_KEY_PAGE"; the page
 * draws its own title bar.
 */
@ContentView(R.layout.activity_simple_back)
public class SimpleBackActivity extends BaseActivity {

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // A missing extra reads as 0. A value with no matching page gives null, and the screen
        // then finishes.
        SimpleBackPage page = SimpleBackPage.getPageByValue(getIntent().getIntExtra("BUNDLE_KEY_PAGE", 0));
        if (page == null) {
            finish();
            return;
        }
        // After recreation the fragment manager restores the fragment it already holds. Adding one
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            try {
                // This needs the page's class to be a Fragment with a public no-argument
                // constructor. Any failure is rethrown naming the page, which stops init.
                Fragment fragment = (Fragment) page.getClz().newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_simple_back_container, fragment).commit();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot show page " + page, e);
            }
        }
    }
}
