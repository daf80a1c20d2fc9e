/*
 * Static launchers that each build an explicit Intent for one screen and start it from the given
 * context. Some pass extras: a boolean "IsRegister" for the register screen opened for a result,
 * and a page value under "BUNDLE_KEY_PAGE" for SimpleBackActivity. Others copy in a caller's whole
 * Bundle when it is non-null.
 */
package com.oblerix.sanrenxing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.oblerix.sanrenxing.bean.SimpleBackPage;
import com.oblerix.sanrenxing.ui.SimpleBackActivity;
import com.oblerix.sanrenxing.ui.activity.ShowInfoActivity;
import com.oblerix.sanrenxing.ui.my.LoginActivity;
import com.oblerix.sanrenxing.ui.my.RegisterAndForgetPassActivity;
import com.oblerix.sanrenxing.ui.web.WebActivity;

public class UIHelper {


    public static void showLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is added, so these calls expect an Activity context rather
        // than the application context.
        context.startActivity(intent);
    }

    public static void showRegisterActivity(Context context) {
        Intent intent = new Intent(context, RegisterAndForgetPassActivity.class);
        context.startActivity(intent);
    }

    public static void showRegisterActivityForResult(Activity context,int requestCode,boolean mIsRegister) {
        Intent intent = new Intent(context, RegisterAndForgetPassActivity.class);
        intent.putExtra("IsRegister",mIsRegister);
        // The result comes back to this activity's onActivityResult with the same requestCode.
        context.startActivityForResult(intent, requestCode);
    }

    public static void showSetting(Context context) {
        showSimpleBack(context, SimpleBackPage.SETTING);
    }

    public static void showSimpleBack(Context context, SimpleBackPage page) {
        Intent intent = new Intent(context, SimpleBackActivity.class);
        intent.putExtra("BUNDLE_KEY_PAGE",page.getValue());
        context.startActivity(intent);
    }

    public static void showWebActivity(Context context, Bundle mBundle) {
        Intent intent = new Intent(context, WebActivity.class);
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        context.startActivity(intent);
    }

    public static void showInfoActivity(Context context, Bundle mBundle) {
        Intent intent = new Intent(context, ShowInfoActivity.class);
        if (mBundle != null) {
            intent.putExtras(mBundle);
        }
        context.startActivity(intent);
    }

}
