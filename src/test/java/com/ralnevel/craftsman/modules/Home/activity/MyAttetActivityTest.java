/*
 * Checks the real-name verification upload against the stub server by filling its four photo slots
 * and reading back what the server stored. A slot is filled by tapping iv_photo_N, choosing camera
 * or album in the pop-up, and answering two pending requests: first the capture or pick, then the
 * crop. The crop's bytes are the ones uploaded. FIELDS maps slot N to the attestation field at
 * index N-1.
 */
package com.ralnevel.craftsman.modules.Home.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralnevel.craftsman.SignIn;
import com.ralnevel.craftsman.modules.HomeActivity;
import com.ralnevel.craftsman.modules.web.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppHost;
import stubserver.StubServer;

/** Real-name verification from the profile: four photos by camera or album, each cropped, then the upload. */
@RunWith(RobolectricTestRunner.class)
public class MyAttetActivityTest {
    private static final String[] FIELDS = {"attestationImage", "staffPic", "staffIdCardFront", "staffIdCardNegative"};

    @Test
    public void uploadsFourPhotosThenKeepsTheIconAndTheVerifiedFlag() {
        AppHost host = SignIn.as(SignIn.ID, SignIn.PSWD);
        host.click("button_mine");
        host.follow();
        host.click("ll_attent");
        host.follow();
        host.click("iv_photo_1");
        host.click("btn_camera_pop_camera");
        // The camera needs its runtime permission granted before it answers.
        host.grant();
        // The capture (picture 9) differs from the crop (picture 1), so the check below shows that
        // the cropped image is the one sent.
        host.answer(AppHost.jpeg(9));
        host.answer(AppHost.jpeg(1));
        for (int slot = 2; slot <= 4; slot++) {
            album(host, slot, slot);
        }
        host.click("ll_butty");
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 5000));
        assertEquals("认证成功", host.toast());
        JsonObject staff = StubServer.state().getAsJsonArray("staff").get(0).getAsJsonObject();
        // Slot n was filled with picture n, so each stored file must match jpeg(n).
        for (int slot = 1; slot <= 4; slot++) {
            assertArrayEquals(AppHost.jpeg(slot), StubServer.file(staff.getAsJsonObject("attestation").get(FIELDS[slot - 1]).getAsString()));
        }
        Context app = RuntimeEnvironment.getApplication();
        // The staffPic value kept by the server is also saved locally as the icon, and the
        // verified flag becomes true.
        assertEquals(staff.get("staffPic").getAsString(), SPUtils.getString(app, "icon"));
        assertTrue(SPUtils.getBoolean(app, "attestationType"));
    }

    @Test
    public void asksForEachMissingSlotSendsARedoneSlotsNewPhotoAndShowsARefusal() {
        AppHost host = SignIn.as(SignIn.ID, SignIn.PSWD);
        host.start(MyAttetActivity.class);
        String[] missing = {"请上传证件照", "请上传自拍照片", "请上传身份证正面照", "请上传身份证国徽面"};
        // The toasts come in slot order 2, 1, 3, 4. Each click names the first empty slot in that
        // order, and that slot is then filled so the next click moves on.
        int[] order = {2, 1, 3, 4};
        for (int i = 0; i < 4; i++) {
            host.click("ll_butty");
            assertEquals(missing[i], host.toast());
            album(host, order[i], 1);
        }
        // Refilling slot 1 with picture 5 after all four slots are set checks that the newer photo
        // replaces the earlier one.
        album(host, 1, 5);
        // Emptying the token table makes the server reject the session, which gives the
        // expired-login toast. Restoring the saved tokens lets the same submission go through.
        JsonObject tokens = StubServer.state().remove("tokens").getAsJsonObject();
        StubServer.state().add("tokens", new JsonObject());
        host.click("ll_butty");
        assertTrue(host.waitFor(() -> "登录已失效，请重新登录".equals(host.toast()), 5000));
        StubServer.state().add("tokens", tokens);
        host.click("ll_butty");
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 5000));
        JsonObject sent = StubServer.state().getAsJsonArray("staff").get(0).getAsJsonObject().getAsJsonObject("attestation");
        assertArrayEquals(AppHost.jpeg(5), StubServer.file(sent.get(FIELDS[0]).getAsString()));
    }

    /** Fills slot with picture from the album, cropped. */
    private static void album(AppHost host, int slot, int picture) {
        host.click("iv_photo_" + slot);
        host.click("btn_camera_pop_album");
        // The first answer is the album pick and the second is the crop; only the crop's bytes
        // reach the server.
        host.answer(AppHost.jpeg(0));
        host.answer(AppHost.jpeg(picture));
    }
}
