package com.mg.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.mg.gamesdk.config.Api;
import com.mg.gamesdk.config.Constant;
import com.mg.gamesdk.ui.activity.PrivacyActivity;
import com.mg.gamesdk.ui.activity.WebViewActivity;
import com.mg.gamesdk.ui.dialog.BindIdDialog;
import com.mg.gamesdk.util.SPUtils;
import com.mg.sqsdk.DemoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrivacyFlowTest extends AppTestBase {

    private static PrivacyActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return (PrivacyActivity) Robolectric.buildActivity(PrivacyActivity.class, launch).setup().get();
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static Intent clickLinks(Dialog d, String name, Activity a) {
        TextView tv = view(d, name);
        ClickableSpan[] links = ((Spanned) tv.getText()).getSpans(0, tv.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        Intent last = null;
        for (ClickableSpan link : links) {
            link.onClick(tv);
            last = shadowOf(a).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), last.getComponent().getClassName());
        }
        return last;
    }

    private static WebViewActivity web(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static String loaded(WebViewActivity web) {
        return shadowOf((WebView) view(web, "wv_sw_webview")).getLastLoadedUrl();
    }

    @Test
    public void acceptingPrivacyAsksPermissionsThenOpensTheDemo() {
        PrivacyActivity activity = launch();
        click(dialog(), "tv_sp_confirm");
        assertTrue(SPUtils.getInstance().getBoolean(Constant.PRIVACY_OK));
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{-1});
        assertEquals(DemoActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declineShowsASecondDialogWhoseDeclineClosesAndAcceptContinues() {
        PrivacyActivity first = launch();
        click(dialog(), "tv_sp_cancel");
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        clickLinks(dialog(), "tv_spa_content", first);
        click(dialog(), "tv_spa_cancel");
        assertTrue(first.isFinishing());
        assertFalse(SPUtils.getInstance().getBoolean(Constant.PRIVACY_OK));
        assertNull(shadowOf(first).getLastRequestedPermission());
        PrivacyActivity second = launch();
        click(dialog(), "tv_sp_cancel");
        click(dialog(), "tv_spa_confirm");
        assertTrue(SPUtils.getInstance().getBoolean(Constant.PRIVACY_OK));
        assertEquals(100, shadowOf(second).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aDenialSkipsThePermissionRequestForAnHour() {
        PrivacyActivity first = launch();
        click(dialog(), "tv_sp_confirm");
        first.onRequestPermissionsResult(100, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{-1});
        assertEquals(DemoActivity.class.getName(), started(first));
        Dialog shown = dialog();
        PrivacyActivity again = launch();
        assertSame(shown, dialog());
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(DemoActivity.class.getName(), started(again));
        SPUtils.getInstance().put(Constant.PERMISSION_TIME, System.currentTimeMillis() - 61 * 60 * 1000L);
        PrivacyActivity later = launch();
        assertEquals(100, shadowOf(later).getLastRequestedPermission().requestCode);
        assertFalse(later.isFinishing());
    }

    /** Job 22: privacy links open the agreement page by default; its back button closes it. */
    @Test
    public void privacyLinksOpenTheAgreementPageWhoseBackButtonCloses() {
        PrivacyActivity activity = launch();
        WebViewActivity web = web(clickLinks(dialog(), "tv_sp_content", activity));
        assertEquals(Api.AGREEMENT_URL, loaded(web));
        assertTrue(view(web, "iv_sw_back").performClick());
        assertTrue(web.isFinishing());
    }

    /** Job 22: the anti-addiction dialog's link opens its web_url. */
    @Test
    public void fcmLinkOpensItsWebUrl() {
        answer("construct/init", "{\"fcmnewsurl\":\"http://fcm.test/news\"}");
        DemoActivity demo = loginDemo("{\"uid\":\"7\",\"opt\":1}");
        awaitSent("user/fcmIfOpen");
        assertTrue(dialog() instanceof BindIdDialog);
        click(dialog(), "tv_sbi_fcm");
        assertEquals("http://fcm.test/news", loaded(web(shadowOf(demo).getNextStartedActivity())));
    }
}
