package com.mg.gamesdk;

import android.content.Intent;

import com.mg.gamesdk.config.Constant;
import com.mg.gamesdk.ui.activity.PrivacyActivity;
import com.mg.gamesdk.util.SPUtils;
import com.mg.sqsdk.DemoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivacyFlowTest extends AppTestBase {

    @Test
    public void acceptingPrivacyAsksPermissionsThenOpensTheDemo() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        PrivacyActivity activity = (PrivacyActivity) Robolectric.buildActivity(PrivacyActivity.class, launch).setup().get();
        click(dialog(), "tv_sp_confirm");
        assertTrue(SPUtils.getInstance().getBoolean(Constant.PRIVACY_OK));
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{-1});
        assertEquals(DemoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
