/*
 * Robolectric tests that sign in against the stub server through SignIn and drive Home's three
 * list tabs and the profile tab. For a verified user, a row tap must open the right screen with
 * the server's ids as string extras, and the lists must page as Paging.check expects. The profile
 * must show the user's fields and open its entries. An unverified user stays on Home with a toast
 * for every list row and for the first three entries, while the verification entry opens
 * MyAttetActivity.
 */
package com.ralnevel.craftsman.modules.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralnevel.craftsman.Paging;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.SignIn;
import com.ralnevel.craftsman.modules.HomeActivity;
import com.ralnevel.craftsman.modules.Home.activity.ExamActivity;
import com.ralnevel.craftsman.modules.Home.activity.MyAttetActivity;
import com.ralnevel.craftsman.modules.Home.activity.MyPracticeActivity;
import com.ralnevel.craftsman.modules.Home.activity.MyTestActivity;
import com.ralnevel.craftsman.modules.Home.activity.MyTrainActivity;
import com.ralnevel.craftsman.modules.Home.activity.StudyVideoActivity;
import com.ralnevel.craftsman.modules.Home.activity.TextExamActivity;
import com.ralnevel.craftsman.modules.user.ForgetPswdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppHost;

/** Home's course, practice and exam lists and the profile. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    /**
     * The tab buttons, in the same order as their item lists: courses, practices, exams.
     */
    private static final String[] LISTS = {"button_wait", "button_daily", "button_contact"};
    /**
     * The first four ids match the screens checked in profileShowsTheLoginAndOpensTheEntries; the
     * last one is the verification entry.
     */
    private static final String[] ENTRIES = {"rl_peixun", "rl_lianxi", "rl_test", "rl_change_psw", "ll_attent"};

    /**
     * Signs in as the user whose profile shows as verified.
     */
    private static AppHost verified() {
        return SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD);
    }

    /** Shows the tab, waits for its first page and taps a row; the screen then on top. */
    private static Activity row(AppHost host, String tab, int rows, int row) {
        host.click(tab);
        host.follow();
        ListView list = host.view("lv_share");
        // Waits for exactly the first page's row count, so the tap lands on loaded data.
        assertTrue(host.waitFor(() -> list.getCount() == rows, 5000));
        host.item("lv_share", row);
        // Gives the opened screen, or the toast, time to appear before top is read.
        host.settle(1500);
        return host.top();
    }

    private static void opened(Activity top, Class<?> screen, String... extras) {
        assertEquals(screen, top.getClass());
        // extras are read as name, value pairs: "baseSignUpId", "bs2" checks that
        // getStringExtra("baseSignUpId") equals "bs2".
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], top.getIntent().getStringExtra(extras[i]));
        }
    }

    /** Taps a profile entry; the screen it opens (closed again). */
    private static Class<?> entry(AppHost host, String id) {
        host.click(id);
        host.follow();
        Activity top = host.top();
        // Finishing the screen brings Home back, so the next entry is tapped there.
        top.finish();
        host.follow();
        return top.getClass();
    }

    /** The resource an image shows once it has one (-1: a picture from the server). */
    private static int icon(AppHost host, String id) {
        ImageView v = host.view(id);
        assertTrue(host.waitFor(() -> v.getDrawable() != null || v.getBackground() != null, 5000));
        // The drawable is used when there is one; otherwise the background is used.
        return shadowOf(v.getDrawable() != null ? v.getDrawable() : v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void courseRowOpensVideoStudy() {
        // Row 1 is the second of the three courses, so its ids from the stub data end in 2.
        opened(row(verified(), LISTS[0], 3, 1), StudyVideoActivity.class, "baseSignUpId", "bs2", "packageId", "pk2");
    }

    @Test
    public void practiceRowOpensThePractice() {
        // The practice tab's first page holds 10 rows, and row 6 carries practiceId pr7.
        opened(row(verified(), LISTS[1], 10, 6), ExamActivity.class, "baseSignUpId", "bs2", "practiceId", "pr7");
    }

    @Test
    public void examRowOpensTheExam() {
        // The exam screen also gets the exam's picture name as picId.
        opened(row(verified(), LISTS[2], 2, 1), TextExamActivity.class,
                "baseSignUpId", "bs3", "practiceId", "ex2", "picId", "exam2.png");
    }

    @Test
    public void listsPageOnPullsAndShowNoData() {
        AppHost host = verified();
        String[] items = {"courses", "practices", "exams"};
        // The tabs are taken in turn; each check reads the list under the same lv_share id once
        // its tab is shown.
        for (int i = 0; i < 3; i++) {
            host.click(LISTS[i]);
            host.follow();
            Paging.check(host, items[i]);
        }
    }

    @Test
    public void profileShowsTheLoginAndOpensTheEntries() {
        AppHost host = verified();
        host.click("button_mine");
        host.follow();
        String shown = host.screen();
        for (String field : new String[]{"name: 李秀英", "idCard: " + SignIn.VERIFIED_ID, "workTypes: 焊工,架子工",
                "staffEducation: 大专", "phone: 13800000002", "enter: 安平建筑工程有限公司", "attestationType: 已认证"}) {
            // The screen text shows each field as its view id followed by its text, for example
            // tv_ then "staffEducation: 大专".
            assertTrue(field, shown.contains("tv_" + field));
        }
        assertEquals(R.drawable.girl, icon(host, "iv_sex"));
        // A server picture has no fixed resource id, so the check is only that the launcher
        // placeholder was replaced.
        assertNotEquals(R.drawable.ic_launcher, icon(host, "iv_photo"));
        Class<?>[] screens = {MyTrainActivity.class, MyPracticeActivity.class, MyTestActivity.class, ForgetPswdActivity.class};
        // Only the first four entries open screens; ll_attent is checked separately because a
        // verified user gets a toast instead.
        for (int i = 0; i < 4; i++) {
            assertEquals(screens[i], entry(host, ENTRIES[i]));
        }
        host.click("ll_attent");
        assertEquals("已实名认证", host.toast());
    }

    @Test
    public void unverifiedUserIsSentToVerification() {
        AppHost host = SignIn.as(SignIn.ID, SignIn.PSWD);
        // These are the same first-page sizes as for the verified user.
        int[] rows = {3, 10, 2};
        for (int i = 0; i < 3; i++) {
            // Row 0 leaves Home on top and there are no extras to check; the refusal is shown as a
            // toast.
            opened(row(host, LISTS[i], rows[i], 0), HomeActivity.class);
            assertEquals("请先去实名认证", host.toast());
        }
        host.click("button_mine");
        host.follow();
        assertTrue(host.screen().contains("tv_attestationType: 去认证"));
        assertEquals(R.drawable.boy, icon(host, "iv_sex"));
        // Without a photo from the server, the launcher placeholder stays.
        assertEquals(R.drawable.ic_launcher, icon(host, "iv_photo"));
        // The train, practice and test entries are refused with the same toast; the password entry
        // is not tried.
        for (int i = 0; i < 3; i++) {
            host.click(ENTRIES[i]);
            assertEquals("请先去实名认证", host.toast());
        }
        // For this user the verification entry opens the verification screen instead of showing a
        // toast.
        assertEquals(MyAttetActivity.class, entry(host, "ll_attent"));
    }
}
