/*
 * Starts the splash screen on a fresh host and advances the clock to see where it goes. With no
 * saved password it goes to the sign-in screen; with a saved one it first signs in against the
 * stub server. launchWith() saves the phone and password in SPUtils before starting, so the splash
 * finds them.
 */
package com.ralnevel.craftsman.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.ralnevel.craftsman.SignIn;
import com.ralnevel.craftsman.modules.user.LoginActivity;
import com.ralnevel.craftsman.modules.web.SPUtils;
import com.ralnevel.tools.bean.LoginResultBean;
import com.ralnevel.tools.set.AppSet;
import com.ralnevel.tools.toolbox.FilesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppHost;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutSavedPasswordOpensSignInAfterTwoSeconds() {
        AppHost host = SignIn.fresh();
        host.start(SplashActivity.class);
        // At 1900 ms the splash is still on top, and by 2100 ms the sign-in screen has replaced
        // it, so the switch happens in between.
        host.advance(1900);
        assertEquals(SplashActivity.class, host.top().getClass());
        host.advance(200);
        assertEquals(LoginActivity.class, host.top().getClass());
    }

    @Test
    public void savedPasswordSignsInStoresTheLoginAndOpensHome() {
        AppHost host = launchWith(SignIn.PSWD);
        assertEquals(HomeActivity.class, host.top().getClass());
        // The login result is written to the loginResult file. Its token becomes AppSet.token, and
        // its SDK config is applied to the Polyv client.
        LoginResultBean login = (LoginResultBean) FilesManager.readObject(RuntimeEnvironment.getApplication(), "loginResult");
        assertEquals("张建国", login.getStaffName());
        assertEquals(login.getToken(), AppSet.token);
        assertTrue(StubServer.requests().contains("/v1/staff/v1/login"));
        assertEquals(login.getSdkConfig(), PolyvSDKClient.getInstance().getConfig());
    }

    @Test
    public void refusedSavedPasswordOpensSignIn() {
        AppHost host = launchWith("wrong");
        assertEquals(LoginActivity.class, host.top().getClass());
        // A refused password leaves no token set.
        assertEquals(null, AppSet.token);
    }

    private AppHost launchWith(String pswd) {
        AppHost host = SignIn.fresh();
        SPUtils.put(RuntimeEnvironment.getApplication(), "phone", SignIn.ID);
        SPUtils.put(RuntimeEnvironment.getApplication(), "pswd", pswd);
        host.start(SplashActivity.class);
        // Advances past the 2 s delay, then waits up to 5000 ms for the sign-in request to finish
        // and the next screen to show.
        host.advance(2000);
        assertNotNull(host.top());
        host.waitFor(() -> !(host.top() instanceof SplashActivity), 5000);
        return host;
    }
}
