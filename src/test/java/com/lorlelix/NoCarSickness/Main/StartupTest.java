package com.lorlelix.NoCarSickness.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlelix.NoCarSickness.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void firstStartShowsAgreementThenMainScreen() throws Exception {
        AppHost host = new AppHost().start();
        assertEquals("ActivityFullScreenCommon", host.frontName());
        assertTrue(host.click("BtnOK"));
        host.waitFor(3000);
        assertEquals("MainActivity", host.frontName());
        assertTrue(host.texts().toString(), host.texts().contains("baseinfo_tips: 平稳巡航：匀速行驶时的柔和音乐"));
    }
}
