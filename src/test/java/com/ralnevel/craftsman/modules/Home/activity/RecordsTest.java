/*
 * Opens each record list directly with baseSignUpId bs1, waits for the first page from the stub
 * server, and checks the rows' text and the screens they open. shown() both waits and returns the
 * host's text dump of the screen, which the tests search.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralnevel.craftsman.Paging;
import com.ralnevel.craftsman.SignIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppHost;
import stubserver.StubServer;

/** The training, practice and test records, with the photos they open. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * JUnit makes a new instance for each test, so each test signs in afresh.
     */
    private final AppHost host = SignIn.as(SignIn.VERIFIED_ID, SignIn.VERIFIED_PSWD);

    private void open(Class<?> screen) {
        host.start(new Intent(host.top(), screen).putExtra("baseSignUpId", "bs1"));
    }

    /** Waits for the first page's rows; the screen as shown. */
    private String shown(int rows) {
        ListView list = host.view("lv_share");
        // Waits for an exact count, so a page with extra rows fails just as an empty one does.
        assertTrue(host.waitFor(() -> list.getCount() == rows, 5000));
        return host.screen();
    }

    @Test
    public void trainingRowShowsThatCoursesPhotos() {
        open(MyTrainActivity.class);
        assertTrue(shown(3).contains("高处作业安全"));
        // Row 2 is the third course. Its screen gets that course's id, bs3, and lists one photo
        // section.
        host.item("lv_share", 2);
        host.follow();
        assertEquals("bs3", host.top().getIntent().getStringExtra("baseSignUpId"));
        assertTrue(shown(1).contains("1.1 安全带的使用"));
    }

    @Test
    public void practiceRecordsShowTheirScores() {
        open(MyPracticeActivity.class);
        assertTrue(shown(2).contains("tv_item_score: 80分"));
    }

    @Test
    public void testRowShowsItsPicture() {
        open(MyTestActivity.class);
        assertTrue(shown(1).contains("高处作业安全考试"));
        host.item("lv_share", 0);
        host.follow();
        // The picture path passed on is the stub's file prefix plus the record's file name. The
        // image view must then load it within 5000 ms.
        assertEquals(StubServer.FILES + "exam2.png", host.top().getIntent().getStringExtra("examPic"));
        assertTrue(host.waitFor(() -> host.<ImageView>view("iv_icon").getDrawable() != null, 5000));
    }

    @Test
    public void recordListsPageOnPullsAndShowNoData() {
        // The two arrays are matched by index, pairing each screen with the state key of its
        // records.
        Class<?>[] screens = {MyTrainActivity.class, MyPracticeActivity.class, MyTestActivity.class, MyLookTrainPhotoActivity.class};
        String[] items = {"courses", "practiceRecords", "examRecords", "photos"};
        for (int i = 0; i < 4; i++) {
            open(screens[i]);
            Paging.check(host, items[i]);
        }
    }
}
