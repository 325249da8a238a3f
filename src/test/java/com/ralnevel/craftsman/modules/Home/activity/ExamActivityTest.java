/*
 * Drives the practice screen as a user would, against a stub server that holds the data. open()
 * has a signed-in host tap a home tab, pick the first listed row and wait for the question pager.
 * tap(), chosen(), text() and sheetShown() then answer and inspect questions, and submit()
 * confirms and returns the toast that results. Tests read and edit the stub server's state between
 * steps, both to set up cases (an empty bank, a missing pending sheet, going offline) and to check
 * what the app sent. The static helpers are package-visible and the written-exam test reuses them.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.SignIn;
import com.ralnevel.craftsman.modules.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExamActivityTest {
    /**
     * Every test must assign this, since close() dereferences it after the test.
     */
    private AppHost host;

    /** Taps the tab and its first row and waits for the questions. */
    static AppHost open(AppHost host, String tab, Class<?> screen) {
        host.click(tab);
        // Waits up to 5000 ms for the list to load rows, because a row can't be tapped before the
        // adapter has items.
        assertTrue(host.waitFor(() -> ((ListView) host.view("lv_share")).getCount() > 0, 5000));
        host.item("lv_share", 0);
        // Both conditions are needed: the screen class can be on top before its questions arrive
        // and the pager gets an adapter.
        assertTrue(host.waitFor(() -> screen.isInstance(host.top())
                && ((ViewPager) host.view("vp_list")).getAdapter() != null, 5000));
        // Takes whatever toast opening produced, so that later toast checks see only toasts raised
        // after this point.
        host.toast();
        return host;
    }

    /** Taps each view (by id name when it has a '_', else by its text) and lets the screen lay out. */
    static void tap(AppHost host, String... taps) {
        for (String tap : taps) {
            // Resource ids here use underscores and option or button labels don't, so a '_'
            // decides the lookup; a label containing '_' would be looked up as an id.
            if (tap.contains("_")) {
                host.click(tap);
            } else {
                host.clickText(tap);
            }
            // Calling follow() after each tap lets the next tap see the screen this one produced.
            host.follow();
        }
    }

    /**
     * Returns the text as a plain String so it can be compared with equals or startsWith.
     */
    static String text(AppHost host, String id) {
        return String.valueOf(((TextView) host.view(id)).getText());
    }

    /** The options of the question shown whose ring is filled once they are laid out, as chosen ones are. */
    static List<String> chosen(AppHost host) {
        // Only rows that are currently laid out are children, so options scrolled off screen are
        // not counted.
        ListView options = host.view("xListView");
        List<String> filled = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            View row = options.getChildAt(i);
            // getCurrent() picks the drawable for the ring's present state, and a GradientDrawable
            // with no color set returns null from getColor(), which marks an unfilled ring.
            if (((GradientDrawable) row.findViewById(R.id.tv_item_no).getBackground().getCurrent()).getColor() != null) {
                filled.add(String.valueOf(((TextView) row.findViewById(R.id.tv_item_content)).getText()));
            }
        }
        return filled;
    }

    /** Whether the open answer sheet has the count and its last group of numbers inside the window, with a size. */
    static boolean sheetShown(AppHost host, String count) {
        ListView groups = host.view("xListView");
        // getGlobalVisibleRect is true when some part of the view is on screen with a non-empty
        // area, so checking both the count and the last group row shows that the sheet is open
        // down to its end.
        return host.view(count).getGlobalVisibleRect(new Rect())
                && groups.getChildAt(groups.getChildCount() - 1).getGlobalVisibleRect(new Rect());
    }

    /** Submits after confirming; the toast it gives. */
    static String submit(AppHost host) {
        // ll_jiaojuan brings up the confirmation and "确认" accepts it.
        tap(host, "ll_jiaojuan", "确认");
        // A one-element array lets the lambda keep the toast it saw, since a lambda cannot assign
        // a local variable. If no toast comes within 5000 ms, this returns null.
        String[] toast = new String[1];
        host.waitFor(() -> (toast[0] = host.toast()) != null, 5000);
        return toast[0];
    }

    static JsonObject latest(String records) {
        // Takes element 0 of the named array in the stub state, which these tests read as the most
        // recent record.
        return StubServer.state().getAsJsonArray(records).get(0).getAsJsonObject();
    }

    @After
    public void close() {
        // Finishing the top screen and running follow() ends each test with its last screen
        // closed.
        host.top().finish();
        host.follow();
    }

    @Test
    public void practiceIsAnsweredTimedAndSubmitted() {
        host = open(SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD), "button_daily", ExamActivity.class);
        // Picks the first question's option by its label, then taps ll_distase. The two answer
        // fields together must then read "AA".
        tap(host, "TN-S 三相五线制", "ll_distase");
        assertEquals(List.of("TN-S 三相五线制"), chosen(host));
        assertEquals("AA", text(host, "tv_answer_1") + text(host, "tv_answer_2"));
        tap(host, "rl_exam_next");
        assertTrue(text(host, "tv_name").startsWith("2、"));
        // 3,700,000 ms is 1 h 1 min 40 s, so an hh:mm:ss clock that has run that long reads
        // 01:01:40, which starts with 01:0.
        host.advance(3_700_000);
        assertTrue(text(host, "tv_time").startsWith("01:0"));
        // Back asks for confirmation, and "取消" dismisses it so the practice stays open.
        host.top().onBackPressed();
        tap(host, "取消");
        // While the stub is offline, submitting must fail with the retry toast and leave the
        // practice on top. Once the stub is back online, the same answers submit and the screen
        // returns home.
        StubServer.offline(true);
        assertEquals("提交失败,请重试", submit(host));
        assertTrue(host.top() instanceof ExamActivity);
        StubServer.offline(false);
        assertEquals("提交成功", submit(host));
        assertTrue(host.top() instanceof HomeActivity);
        // Only the first question was answered, and correctly, so the stored record counts one
        // right answer.
        assertEquals("pr1", latest("practiceRecords").get("practiceId").getAsString());
        assertEquals(1, latest("practiceRecords").get("rightNum").getAsInt());
    }

    @Test
    public void practiceWithNoQuestionsOpensEmpty() {
        host = SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD);
        // Replacing bank b1 with an empty array before opening makes the practice load with no
        // questions. The title still shows, and the pager has zero pages.
        StubServer.state().getAsJsonObject("banks").add("b1", new JsonArray());
        open(host, "button_daily", ExamActivity.class);
        assertEquals("用电安全练习一", text(host, "text_common_title"));
        assertEquals(0, ((ViewPager) host.view("vp_list")).getAdapter().getCount());
    }

    @Test
    public void sheetCountsJumpsAndSentCorrectness() {
        host = open(SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD), "button_daily", ExamActivity.class);
        // Answers question 1 and question 2 with one option each, skips question 3 with two next
        // taps, and picks three options on question 4.
        tap(host, "TN-S 三相五线制", "rl_exam_next", "立即用手拉开", "rl_exam_next", "rl_exam_next",
                "绝缘手套", "绝缘鞋", "安全帽");
        assertEquals(List.of("绝缘手套", "绝缘鞋", "安全帽"), chosen(host));
        tap(host, "rl_exam_next", "一机一闸", "rl_dati");
        // With question 5 also answered, four of five are done, and the three counts read 2, 2 and
        // 4/5.
        assertEquals("2 2 4/5", text(host, "tv_true_num") + " " + text(host, "tv_jian") + " " + text(host, "tv_totle_num"));
        assertTrue(sheetShown(host, "tv_true_num"));
        // Tapping number 4 on the sheet jumps to question 4.
        tap(host, "4");
        assertTrue(text(host, "tv_name").startsWith("4、"));
        // An empty pending object makes the server refuse the sheet while the screen stays open.
        // Putting the saved entry back lets the next submit succeed.
        JsonElement pending = StubServer.state().remove("pending");
        StubServer.state().add("pending", new JsonObject());
        assertEquals("答卷不存在或已提交", submit(host));
        assertTrue(host.top() instanceof ExamActivity);
        StubServer.state().add("pending", pending);
        submit(host);
        StringBuilder sent = new StringBuilder();
        // Each sent row is its answers string followed by its correct flag. Options are joined
        // with a trailing comma each, and question 3, left empty, is sent as an empty answer
        // marked 0.
        for (JsonElement e : StubServer.state().getAsJsonObject("lastSheet").getAsJsonArray("data")) {
            sent.append(e.getAsJsonObject().get("answers").getAsString()).append(e.getAsJsonObject().get("correct").getAsString()).append(' ');
        }
        assertEquals("s11A,1 s12A,0 0 s14A,s14B,s14D,1 s15A,0 ", sent.toString());
        // Questions 1 and 4 are marked 1, so the record counts two right.
        assertEquals(2, latest("practiceRecords").get("rightNum").getAsInt());
    }
}
