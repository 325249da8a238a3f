package com.ralnevel.craftsman.modules;

import static org.junit.Assert.assertEquals;

import com.ralnevel.craftsman.modules.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void withoutSavedPasswordOpensSignInAfterTwoSeconds() {
        AppHost host = new AppHost();
        host.start(SplashActivity.class);
        host.advance(1900);
        assertEquals(SplashActivity.class, host.top().getClass());
        host.advance(200);
        assertEquals(LoginActivity.class, host.top().getClass());
    }
}
