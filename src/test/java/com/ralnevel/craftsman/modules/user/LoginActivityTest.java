/*
 * Tests the sign-in screen against the stub server: what a good sign-in stores, the order of its
 * input checks, the password and clear buttons, and the privacy links. findWebView() walks the
 * view tree to reach the policy page's WebView so that its loaded URL can be read.
 */
package com.ralnevel.craftsman.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralnevel.craftsman.SignIn;
import com.ralnevel.craftsman.modules.HomeActivity;
import com.ralnevel.craftsman.modules.web.HtmlUI;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.set.AppSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void goodSignInStoresTheAccountAndOpensHome() {
        AppHost host = SignIn.as(SignIn.ID, SignIn.PSWD);
        Context app = RuntimeEnvironment.getApplication();
        // The id number and password are saved in SPUtils for later launches, and an unverified
        // account saves attestationType as false.
        assertEquals(SignIn.ID, SPUtils.getString(app, "phone"));
        assertEquals(SignIn.PSWD, SPUtils.getString(app, "pswd"));
        assertFalse(SPUtils.getBoolean(app, "attestationType"));
        // The token the app holds must be one the stub server issued.
        assertTrue(StubServer.state().getAsJsonObject("tokens").has(AppSet.token));
        assertTrue(StubServer.requests().contains("/v1/staff/v1/login"));
        assertEquals(HomeActivity.class, host.top().getClass());
    }

    @Test
    public void eachMissingInputGivesItsToastAndWrongPasswordTheServersMessage() {
        AppHost host = SignIn.fresh();
        host.start(LoginActivity.class);
        // Checks run in order: id number, password, privacy consent, then the server. Each click
        // toasts about the first input still missing.
        host.click("button_login");
        assertEquals("请输入身份证号", host.toast());
        host.type("edit_phone", SignIn.ID);
        host.click("button_login");
        assertEquals("请输入密码", host.toast());
        host.type("edit_pswd", "bad");
        host.click("button_login");
        assertEquals("请同意隐私政策", host.toast());
        host.click("iv_agree");
        host.click("button_login");
        // The wrong password reaches the server, whose message shows as a toast while the sign-in
        // screen stays.
        assertTrue(host.waitFor(() -> "账号或密码错误".equals(host.toast()), 5000));
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void passwordShowsAndHidesAndTheIdNumberClears() {
        AppHost host = SignIn.fresh();
        host.start(LoginActivity.class);
        EditText pswd = host.view("edit_pswd");
        // image_see toggles between shown and masked text, so two taps restore the mask.
        host.click("image_see");
        assertFalse(pswd.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.click("image_see");
        assertTrue(pswd.getTransformationMethod() instanceof PasswordTransformationMethod);
        host.type("edit_phone", SignIn.ID);
        // image_delete clears the id number field to an empty string.
        host.click("image_delete");
        assertEquals("", ((EditText) host.view("edit_phone")).getText().toString());
    }

    @Test
    public void privacyLinkOpensThePolicyPage() {
        AppHost host = SignIn.fresh();
        host.start(LoginActivity.class);
        host.click("tv_yins");
        host.follow();
        assertEquals(HtmlUI.class, host.top().getClass());
        WebView web = findWebView(host.top().getWindow().getDecorView());
        // The policy page must load the privacy agreement address followed by a query string.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://base.nginx.example/ejt/privacy_agreements.html?"));
        // PrivacyActivity sets its action bar title and shows text that mentions the id number.
        host.start(PrivacyActivity.class);
        assertEquals("隐私政策", host.top().getActionBar().getTitle());
        assertTrue(host.screen().contains("身份证号"));
    }

    private static WebView findWebView(android.view.View v) {
        // Searches depth-first in child order and returns the first WebView found, or null if the
        // tree has none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
