/*
 * Runs the written-exam screen, opened from the button_contact tab, using the practice test's
 * shared helpers and the stub server. One test follows a manual submission: the exam photo saved
 * on opening, the answer sheet, a failed offline submit and the stored record. The other shrinks
 * the exam's time limit and runs the main looper's clock until the countdown submits by itself.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import static com.ralnevel.craftsman.modules.Home.activity.ExamActivityTest.chosen;
import static com.ralnevel.craftsman.modules.Home.activity.ExamActivityTest.latest;
import static com.ralnevel.craftsman.modules.Home.activity.ExamActivityTest.open;
import static com.ralnevel.craftsman.modules.Home.activity.ExamActivityTest.tap;
import static com.ralnevel.craftsman.modules.Home.activity.ExamActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.ralnevel.craftsman.SignIn;
import com.ralnevel.craftsman.modules.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TextExamActivityTest {
    /**
     * Each test sets this so that close() can finish the top screen.
     */
    private AppHost host;

    @After
    public void close() {
        host.top().finish();
        host.follow();
    }

    @Test
    public void examSavesItsPhotoAndIsSubmitted() {
        host = open(SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD), "button_contact", TextExamActivity.class);
        // Opening the exam saves a photo entry, whose practiceRecordId is later matched against
        // the submitted record.
        assertTrue(host.waitFor(() -> StubServer.state().getAsJsonArray("examPhotos").size() > 0, 5000));
        JsonObject photo = StubServer.state().getAsJsonArray("examPhotos").get(0).getAsJsonObject();
        assertEquals("exam1.png", photo.get("picId").getAsString());
        tap(host, "TN-S 三相五线制");
        assertEquals(List.of("TN-S 三相五线制"), chosen(host));
        tap(host, "rl_dati");
        // With one of five questions answered, the sheet title reads 1/5.
        assertEquals("1/5", text(host, "tv_title"));
        assertTrue(ExamActivityTest.sheetShown(host, "tv_title"));
        tap(host, "5");
        assertTrue(text(host, "tv_name").startsWith("5、"));
        StubServer.offline(true);
        assertEquals("提交失败,请重试", ExamActivityTest.submit(host));
        assertTrue(host.top() instanceof TextExamActivity);
        StubServer.offline(false);
        assertEquals("提交成功", ExamActivityTest.submit(host));
        // The successful submit must go to the exam record endpoint.
        assertTrue(StubServer.requests().contains("/v1/exam/v1/saveExamRecord"));
        assertTrue(host.top() instanceof HomeActivity);
        assertEquals(photo.get("practiceRecordId"), latest("examRecords").get("practiceRecordId"));
        assertEquals(1, latest("examRecords").get("rightNum").getAsInt());
    }

    @Test
    public void countdownSubmitsByItselfAtZero() {
        host = SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD);
        // A limitTime of 1 on the first exam makes the countdown short enough to run out inside
        // the loop below.
        StubServer.state().getAsJsonArray("exams").get(0).getAsJsonObject().addProperty("limitTime", 1);
        open(host, "button_contact", TextExamActivity.class);
        tap(host, "TN-S 三相五线制");
        // Steps the main looper one second at a time, at most 90 times, until the clock shows one
        // second left.
        for (int s = 0; s < 90 && !text(host, "tv_time").equals("00:00:01"); s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Half a second more at 00:00:01 must not submit, so the record count stays the same.
        int records = StubServer.state().getAsJsonArray("examRecords").size();
        host.settle(500);
        assertEquals(records, StubServer.state().getAsJsonArray("examRecords").size());
        // The last second brings the time-up message, the submission and the return home, and the
        // one chosen answer counts as right.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(host.screen().contains("考试时间已到,已经交卷"));
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 5000));
        assertEquals(1, latest("examRecords").get("rightNum").getAsInt());
    }
}
