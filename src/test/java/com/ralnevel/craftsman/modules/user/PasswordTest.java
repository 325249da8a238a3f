/*
 * Tests three password and sign-out flows, each starting from a session opened by SignIn.as on the
 * home screen. Each test drives the app through AppHost by view id or visible text, then checks
 * three things: the top screen, toasts, and values saved through SPUtils. It also checks the
 * StubServer's recorded requests and stored state. Clicks only queue work, so follow or waitFor
 * must run the main looper before a newly started screen becomes top().
 */
package com.ralnevel.craftsman.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnevel.craftsman.SignIn;
import com.ralnevel.craftsman.modules.HomeActivity;
import com.ralnevel.craftsman.modules.web.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppHost;
import stubserver.StubServer;

/** Changing the password from the profile (ForgetPswdActivity), the change screen, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void profileChangeRefusesAMismatchThenChangesAndReturnsToSignIn() {
        AppHost host = SignIn.as(SignIn.ID, SignIn.PSWD);
        HomeActivity home = (HomeActivity) host.top();
        host.click("button_mine");
        host.click("rl_change_psw");
        // The click only asks to start the screen; follow starts it and pushes it onto the host's
        // stack.
        host.follow();
        assertEquals(ForgetPswdActivity.class, host.top().getClass());
        host.type("ed_oldPassword", SignIn.PSWD);
        host.type("edit_newPassword", "abc111");
        host.type("edit_newPassword_again", "abc112");
        // abc111 and abc112 differ, so the screen refuses with this toast.
        host.click("button_login");
        assertEquals("两次密码不一致,请重新输入", host.toast());
        host.type("edit_newPassword_again", "abc111");
        host.click("button_login");
        // The server's reply arrives asynchronously, so waitFor polls every 20 ms for up to 5 s of
        // real time.
        assertTrue(host.waitFor(() -> host.top() instanceof LoginActivity, 5000));
        assertEquals("abc111", password());
        assertTrue(StubServer.requests().contains("/v1/staff/v1/updatePassword"));
        assertEquals("", SPUtils.getString(app, "pswd"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void changeScreenConfirmsFromTheTitleBarAndKeepsTheNewPassword() {
        AppHost host = SignIn.as(SignIn.ID, SignIn.PSWD);
        host.start(ChangePswdActivity.class);
        // The old password here is wrong, but the two new ones (abc222, abc333) also differ, and
        // the mismatch toast is the one shown.
        host.type("edit_old_pswd", "nope");
        host.type("edit_new_pswd", "abc222");
        host.type("edit_new_pswd_again", "abc333");
        host.clickText("确定");
        assertEquals("两次输入密码不一致,请重新输入", host.toast());
        host.type("edit_new_pswd_again", "abc222");
        host.clickText("确定");
        // With matching new passwords but the wrong old one, any toast ends the wait; the server
        // still holds the first password.
        assertTrue(host.waitFor(() -> host.toast() != null, 5000));
        assertEquals(SignIn.PSWD, password());
        host.type("edit_old_pswd", SignIn.PSWD);
        host.clickText("确定");
        // Unlike the profile flow, success keeps the new password saved in pswd rather than
        // clearing it.
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 5000));
        assertEquals("abc222", password());
        assertTrue(StubServer.requests().contains("/user/profile"));
        assertEquals("abc222", SPUtils.getString(app, "pswd"));
    }

    @Test
    public void logoutAfterConfirmingClearsThePasswordAndOpensSignIn() {
        AppHost host = SignIn.as(SignIn.ID, SignIn.PSWD);
        HomeActivity home = (HomeActivity) host.top();
        // Seeded so the test can see that logout clears the icon as well.
        SPUtils.put(app, "icon", "http://base.nginx.example/files/x.png");
        host.click("button_mine");
        host.click("rl_logout");
        host.clickText("确认");
        assertTrue(host.waitFor(() -> host.top() instanceof LoginActivity, 5000));
        assertEquals("", SPUtils.getString(app, "pswd"));
        assertEquals("", SPUtils.getString(app, "icon"));
        assertTrue(home.isFinishing());
        // Polled, since the server may drop the tokens after the login screen is already showing.
        assertTrue(host.waitFor(() -> StubServer.state().getAsJsonObject("tokens").size() == 0, 5000));
    }

    /**
     * Reads the first staff entry on the server, so a changed value shows the server accepted the
     * update.
     */
    private static String password() {
        return StubServer.state().getAsJsonArray("staff").get(0).getAsJsonObject().get("password").getAsString();
    }
}
