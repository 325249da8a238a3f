/*
 * Opens the first course from the home list into the video study screen. Playback runs on the stub
 * server's course data, the shadowed camera and surface, and simulated time. open() waits for two
 * chapter groups. chapter(host, …) reads a chapter row's selection, and chapter(id) finds a
 * chapter's stub entry so tests can set or check overStatus and process. Advancing the clock
 * during play raises a photo-check window, counted through host.windows(), whose retake and
 * confirm buttons are driven with camera and crop answers.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.easefun.polyvsdk.video.PolyvVideoView;
import com.google.gson.JsonObject;
import com.ralnevel.craftsman.R;
import com.ralnevel.craftsman.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import stubserver.AppHost;
import stubserver.StubServer;

/** Course video study from the course list: playing, photo checks, and the review of a chapter's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.DeviceCamera.class, AppHost.DeviceSurface.class})
public class StudyVideoActivityTest {

    @Test
    public void playsTheFirstUnfinishedChapterAndConfirmsItsRetakenPhoto() {
        AppHost host = open(SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD));
        PolyvVideoView video = host.view("polyv_video_view");
        // On opening, group 0, row 1 is the selected chapter.
        assertTrue(chapter(host, 0, 1).isSelected());
        host.click("rl_play");
        host.follow();
        // Playback resumes near 12 s, and the delta allows up to 999 ms either way.
        assertEquals(12_000, video.getCurrentPosition(), 999);
        host.click("iv_play");
        assertFalse(video.isPlaying());
        host.click("iv_land");
        // iv_land hides the chapter list, and rl_back brings it back.
        assertEquals(View.GONE, host.top().findViewById(R.id.xListView).getVisibility());
        host.click("rl_back");
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.xListView).getVisibility());
        host.clickText("1.1 用电安全常识");
        host.follow();
        // On chapter 1.1, a drag to 500 moves playback to about 30 s.
        seek(host, 500);
        assertEquals(30_000, video.getCurrentPosition(), 999);
        host.clickText("1.2 触电急救");
        host.advance(48_000);
        // At 48 s into chapter 1.2, a photo check opens as a second window, with none of its one
        // photo passed yet.
        assertTrue(host.waitFor(() -> host.windows().size() == 2, 5000));
        assertEquals("已验证通过图片(0/1)", text(host, "tv_nun"));
        host.click("tv_item_retake");
        host.grant();
        host.answer(AppHost.jpeg(1));
        // The camera answer comes first and the crop answer second. The count moves to 1/1 once
        // the cropped photo is accepted.
        host.answer(AppHost.jpeg(2));
        assertTrue(host.waitFor(() -> "已验证通过图片(1/1)".equals(text(host, "tv_nun")), 5000));
        host.click("button_login");
        // Confirming closes the window, moves the selection to group 1, row 0, and marks ch2
        // finished in the stub state.
        assertTrue(host.waitFor(() -> host.windows().size() == 1 && chapter(host, 1, 0).isSelected(), 5000));
        assertTrue(chapter("ch2").get("overStatus").getAsBoolean());
    }

    @Test
    public void savesProgressAndAsksForAPhotoEveryPhotoTimeThenResumes() throws Exception {
        AppHost host = SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD);
        // Marking ch2 finished before opening makes ch3 the chapter that plays.
        chapter("ch2").addProperty("overStatus", true);
        open(host);
        PolyvVideoView video = host.view("polyv_video_view");
        host.click("rl_play");
        host.follow();
        seek(host, 500);
        // Unlike on the finished chapter above, the drag here leaves playback near 0.
        assertEquals(0, video.getCurrentPosition(), 999);
        // At 58 s there is no check yet. Another 1.5 s (59.5 s in) brings the window, pauses the
        // video and saves progress 59 for ch3.
        host.advance(58_000);
        assertEquals(1, host.windows().size());
        host.advance(1_500);
        assertTrue(host.waitFor(() -> host.windows().size() == 2, 5000));
        assertFalse(video.isPlaying());
        assertEquals("59", chapter("ch3").get("process").getAsString());
        // button_login, the permission grant and ll_sure take and send the photo. Playback then
        // resumes, the upload toast shows, and the stub holds four photos.
        host.click("button_login");
        host.grant();
        host.click("ll_sure");
        assertTrue(host.waitFor(video::isPlaying, 5000));
        assertEquals("上传成功", host.toast());
        assertEquals(1, host.windows().size());
        assertEquals(4, StubServer.state().getAsJsonArray("photos").size());
        StudyVideoActivity study = (StudyVideoActivity) host.top();
        // After back destroys the screen, no progress tick may stay queued on its handler.
        host.back();
        host.follow();
        assertTrue(study.isDestroyed());
        // handler is private, so it is read by reflection.
        Field handler = StudyVideoActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // 13: SHOW_PROGRESS, the playing screen's once-a-second progress tick
        assertFalse(((Handler) handler.get(study)).hasMessages(13));
    }

    @Test
    public void thirdFailedRetakeGoesToManualReviewAndConfirmWaitsForAllToPass() {
        AppHost host = open(SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD));
        // Granting the camera permission up front means the retakes below need no grant step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.click("rl_play");
        host.follow();
        host.advance(48_000);
        assertTrue(host.waitFor(() -> host.windows().size() == 2, 5000));
        // Takes the toast raised with the window, so the null check in the loop sees only new
        // toasts.
        host.toast();
        for (int i = 0; i < 3; i++) {
            assertEquals("未通过", text(host, "tv_item_state"));
            host.click("button_login");
            // While the photo has not passed, confirming does nothing visible: after 300 ms there
            // is no toast and the window stays.
            host.settle(300);
            assertNull(host.toast());
            host.click("tv_item_retake");
            host.answer(AppHost.jpeg(i));
            // Non-image bytes as the crop result make each retake fail again.
            host.answer("blurred".getBytes());
            assertTrue(host.waitFor(() -> host.windows().size() == 2, 5000));
        }
        // After the third failure the photo goes to manual review, and confirming is then accepted
        // and marks ch2 finished.
        assertEquals("人工审核", text(host, "tv_item_title"));
        host.click("button_login");
        assertTrue(host.waitFor(() -> chapter("ch2").get("overStatus").getAsBoolean(), 5000));
    }

    private static AppHost open(AppHost host) {
        host.item("lv_share", 0);
        assertTrue(host.waitFor(() -> host.top() instanceof StudyVideoActivity
                && ((ListView) host.view("xListView")).getCount() == 2, 5000));
        return host;
    }

    private static View chapter(AppHost host, int group, int i) {
        ListView list = host.view("xListView");
        // getView with a null convertView binds a fresh group row, so the selection is read from
        // the adapter's data rather than from a row on screen.
        return ((ViewGroup) list.getAdapter().getView(group, null, list).findViewById(R.id.ll_item_list)).getChildAt(i);
    }

    // Searches every chapter group of course 0. It returns null when no chapter has the id, and
    // the callers' get() then throws NullPointerException.
    private static JsonObject chapter(String id) {
        for (var group : StubServer.state().getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("chapter")) {
            for (var c : group.getAsJsonObject().getAsJsonArray("chapterList")) {
                if (c.getAsJsonObject().get("chapterId").getAsString().equals(id)) {
                    return c.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** A drag of the seek bar to progress. */
    private static void seek(AppHost host, int progress) {
        SeekBar bar = host.view("sb_play");
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // setProgress alone reports the change as not coming from the user. The listener is
        // therefore called by hand with fromUser true and then told the drag has ended.
        bar.setProgress(progress);
        drag.onProgressChanged(bar, progress, true);
        drag.onStopTrackingTouch(bar);
    }

    private static String text(AppHost host, String id) {
        return String.valueOf(((TextView) host.view(id)).getText());
    }
}
