/*
 * Exercises the home screen after a sign-in: tab switching, the back-to-exit rule, signing in
 * again without a token, and the update check against the version entry in the stub state.
 * install() confirms the update dialog and returns the first intent the app sends out after that
 * tap, which the update tests then inspect.
 */
package com.ralnevel.craftsman.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.ralnevel.craftsman.SignIn;
import com.ralnevel.tools.set.AppSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * A new instance, and so a new signed-in host, is made for each test.
     */
    private final AppHost host = SignIn.as(SignIn.ID, SignIn.PSWD);

    /** Taps 确定; the install UpdataService then asks for. */
    private Intent install() {
        // Recording the size first means the returned intent is the first one sent after the tap,
        // not an older one.
        int sent = host.external.size();
        host.clickText("确定");
        assertTrue(host.waitFor(() -> host.external.size() > sent, 5000));
        return host.external.get(sent);
    }

    @Test
    public void tabsSwitchPagesAndSecondBackWithinThreeSecondsExits() throws Exception {
        HomeActivity home = (HomeActivity) host.top();
        ViewPager pager = host.view("mvp_tab");
        String[] tabs = {"button_daily", "button_contact", "button_mine", "button_wait"};
        for (int i = 0; i < 4; i++) {
            host.click(tabs[i]);
            // Each tab selects the next page (daily 1, contact 2, mine 3, wait 0), hence (i + 1) %
            // 4.
            assertEquals((i + 1) % 4, pager.getCurrentItem());
        }
        home.onBackPressed();
        assertEquals("再按一次退出程序", host.toast());
        // A real 3 s sleep puts the next press outside the window, so it only warns again. The
        // press after that falls within the window and finishes the screen.
        Thread.sleep(3000);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutTokenSignsInAgain() {
        AppSet.token = null;
        host.start(HomeActivity.class);
        // With no token, Home signs in again: a token the stub knows appears, and a second window
        // is open.
        assertTrue(host.waitFor(() -> AppSet.token != null && host.windows().size() == 2, 5000));
        assertTrue(StubServer.state().getAsJsonObject("tokens").has(AppSet.token));
    }

    @Test
    public void newerVersionOffersDownloadThatInstallsThePackage() throws Exception {
        assertTrue(host.waitFor(() -> host.screen().contains("发现新版本1.1.0，是否下载？"), 5000));
        Intent install = install();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is stored in the external cache under the last segment of the intent's data URI,
        // and it must match the stub's file byte for byte.
        File apk = new File(host.top().getExternalCacheDir(), install.getData().getLastPathSegment());
        assertArrayEquals(StubServer.file("craftsman-1.1.0.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateOnlyForHigherVersionCodeAndForcedOneSaysSo() {
        JsonObject version = StubServer.state().getAsJsonObject("version");
        version.addProperty("versionCode", AppSet.getVersionCode(host.top()));
        host.start(HomeActivity.class);
        host.settle(1500);
        // An equal version code gives no dialog, leaving one window after 1500 ms.
        assertEquals(1, host.windows().size());
        version.addProperty("versionCode", 2);
        // isMust 1 turns the offer into the forced-update message, and confirming still sends an
        // ACTION_VIEW intent.
        version.addProperty("isMust", 1);
        host.start(HomeActivity.class);
        assertTrue(host.waitFor(() -> host.screen().contains("版本需要强制更新"), 5000));
        assertEquals(Intent.ACTION_VIEW, install().getAction());
    }
}
