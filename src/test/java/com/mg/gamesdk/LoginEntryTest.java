package com.mg.gamesdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ProgressBar;

import com.mg.gamesdk.ui.dialog.AnnouncementDialog;
import com.mg.gamesdk.ui.dialog.DownApkDialog;
import com.mg.gamesdk.ui.dialog.LoginDialog;
import com.mg.gamesdk.ui.dialog.RegisterDialog;
import com.mg.gamesdk.util.CommonUtils;
import com.mg.sqsdk.DemoActivity;
import com.mg.sqsdk.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginEntryTest extends AppTestBase {

    private static DemoActivity login(String init) {
        answer("construct/init", init);
        DemoActivity a = initDemo();
        await(() -> MGGameSDK.getInstance().upvs != null);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void loginOffersUpdateWhenNewerElseRegisterOrLoginWithAnnouncementOnce() throws Exception {
        answers.put("u.apk", "");
        login("{\"upurl\":\"" + server.url("u.apk") + "\",\"upvs\":\"2\"}");
        assertTrue(dialog() instanceof DownApkDialog);

        resetAppAndServer();
        DemoActivity a = login("{\"upurl\":\"" + server.url("u.apk") + "\",\"upvs\":\"1\",\"announce\":1}");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.get(shown.size() - 2) instanceof RegisterDialog);
        assertTrue(dialog() instanceof AnnouncementDialog);
        CommonUtils.saveAccountInfo("tester", "secret1");
        a.findViewById(R.id.btn_login).performClick();
        assertTrue(dialog() instanceof LoginDialog);
    }

    @Test
    public void announcementShowsServerTextAndClosesAfterItsTime() {
        answer("construct/announcement", "{\"content\":\"a\\\\nb\",\"time\":3}");
        login("{\"announce\":1}");
        Dialog d = dialog();
        await(() -> text(d, "tv_sa_msg").equals("a\nb"));
        idle(2900);
        assertTrue(d.isShowing());
        idle(100);
        assertFalse(d.isShowing());
    }

    @Test
    public void announcementWithTimeZeroStaysAndClosingByHandCancelsTheTimer() {
        DemoActivity a = initDemo();
        Dialog d = announcement(a, 0);
        assertEquals(View.GONE, view(d, "img_sa_close").getVisibility());
        d.onBackPressed();
        idle(60000);
        assertTrue(d.isShowing());

        d = announcement(a, 3);
        click(d, "img_sa_close");
        assertFalse(d.isShowing());
        d.show();
        idle(5000);
        assertTrue(d.isShowing());
    }

    private static Dialog announcement(Context c, int time) {
        answer("construct/announcement", "{\"content\":\"t" + time + "\",\"time\":" + time + "}");
        Dialog d = new AnnouncementDialog(c);
        d.show();
        await(() -> text(d, "tv_sa_msg").equals("t" + time));
        return d;
    }

    /** A locale whose decimal separator is a comma. */
    @Test
    @Config(qualifiers = "de")
    public void updateShowsSizeAsksOffWifiDownloadsAndInstallsThroughFileProvider() {
        answers.put("u.apk", "x".repeat(1572864));
        DemoActivity a = login("{\"upurl\":\"" + server.url("u.apk") + "\",\"upvs\":\"2\"}");
        Dialog d = dialog();
        await(() -> text(d, "tv_sda_title").endsWith("大约1.5M"));
        net(ConnectivityManager.TYPE_MOBILE);
        click(d, "tv_sda_update");
        AlertDialog ask = (AlertDialog) dialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ProgressBar pb = view(d, "pb_sda_progress");
        assertEquals(View.GONE, pb.getVisibility());

        net(ConnectivityManager.TYPE_WIFI);
        click(d, "tv_sda_update");
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertSame(ask, dialog());
        assertEquals(100, pb.getProgress());
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertTrue(i.getData().toString().startsWith("content://com.mg.sqsdk.fileProvider/"));
        assertEquals("application/vnd.android.package-archive", i.getType());
    }

    private static void net(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }
}
