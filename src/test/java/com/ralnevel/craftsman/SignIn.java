package com.ralnevel.craftsman;

import static org.junit.Assert.assertTrue;

import com.ralnevel.craftsman.modules.HomeActivity;
import com.ralnevel.craftsman.modules.user.LoginActivity;
import com.ralnevel.tools.set.AppSet;

import stubserver.AppHost;
import stubserver.StubServer;

/** Test support: a fresh app and server, and signing in through LoginActivity as a user does. */
public final class SignIn {
    public static final String ID = "110101199001011234";
    public static final String PSWD = "123456";
    public static final String VERIFIED_ID = "110101199202022345";
    public static final String VERIFIED_PSWD = "654321";

    private SignIn() {
    }

    public static AppHost fresh() {
        StubServer.start();
        StubServer.reset();
        AppSet.token = null;
        return new AppHost();
    }

    /** Types the id number and password, ticks the privacy box and signs in; Home is then on top. */
    public static AppHost as(String id, String pswd) {
        AppHost host = fresh();
        host.start(LoginActivity.class);
        host.type("edit_phone", id);
        host.type("edit_pswd", pswd);
        host.click("iv_agree");
        host.click("button_login");
        assertTrue(host.waitFor(() -> host.top() instanceof HomeActivity, 5000));
        return host;
    }
}
