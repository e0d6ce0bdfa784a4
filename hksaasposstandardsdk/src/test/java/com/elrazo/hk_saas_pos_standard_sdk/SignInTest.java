package com.elrazo.hk_saas_pos_standard_sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void sunmiSignsIn() throws Exception {
        PosHost host = new PosHost("SUNMI").signedIn();
        assertTrue(host.calls.toString(), host.has("onSignInSuccess"));
    }
}
