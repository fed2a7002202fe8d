/*
 * Checks the one-time upload of install statistics. start repeats what the splash screen does,
 * starting SendStatisticsService only while AccountManager says statistics are due. An accepted
 * upload clears that flag so later starts send nothing, while a reply refused for its signature
 * keeps it set so that the next start tries again.
 */
package com.ralbelio.bsread.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.AccountManager;
import server.Call;
import support.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class SendStatisticsServiceTest extends AppTestBase {

    /** What SplashActivity.sendStatistics does on each start. */
    private void start() {
        if (new AccountManager(app).shouldSendStatistics()) {
            // startCommand(0, 1) passes no flags and start id 1.
            Robolectric.buildService(SendStatisticsService.class, SendStatisticsService.createIntent(app)).create().startCommand(0, 1);
        }
    }

    @Test
    public void firstStartUploadsOnceAndThenStopsAsking() {
        start();
        Call upload = awaitCall("android_channel.php");

        assertEquals("Android", upload.param("os"));
        assertEquals(DEVICE_ID, upload.param("idfv"));
        assertFalse(new AccountManager(app).shouldSendStatistics());
        start();
        awaitReplies();
        assertEquals(1, server.callsTo("android_channel.php").size());
    }

    @Test
    public void refusedSignatureLeavesTheUploadToAsk() {
        // With another salt, the server refuses the key the app signs.
        server.setSignatureSalt("not-the-app's");

        start();
        Call refused = awaitCall("android_channel.php");

        assertTrue(refused.reply.text().contains("\"code\":9998"));
        assertTrue(new AccountManager(app).shouldSendStatistics());
        assertEquals(0, server.state().area("statistics", JsonArray::new).size());
    }
}
