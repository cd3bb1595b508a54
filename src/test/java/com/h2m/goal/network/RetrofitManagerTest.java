/*
 * Sends real HTTP calls through RetrofitManager to the server that StubServer starts once for the
 * whole class. It checks result codes and payloads. Before each test, server_url is pointed back
 * at that server, because unreachableServer_endsInOnFailure repoints it. Every request goes
 * through call(), which enqueues it, pumps the main looper until a callback fires and returns the
 * outcome. The server's files under stubs/server are read back to check what it stored or served.
 */
package com.h2m.goal.network;

import android.os.Looper;

import com.h2m.goal.R;
import com.h2m.goal.StubServer;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.model.Request.AppInfo;
import com.h2m.goal.model.Request.FCMRegister;
import com.h2m.goal.model.Response.RAppInfo;
import com.h2m.goal.model.Response.RFCMRegister;
import com.h2m.goal.model.Response.RGoodWord;
import com.h2m.goal.network.RManager.RetrofitManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls the server through RetrofitManager as MainActivity and FirstscreenActivity do, against the
 * server stand-in stubs/server/GoalServer.java started here on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StubServer.stop();
    }

    @Before
    public void pointAtStub() {
        StubServer.use(StubServer.url());
    }

    @Test
    public void appInfo_olderVersionGetsLatest_currentGetsEmpty() {
        // A version older than the server's latest gets the latest version and a non-empty update
        // URL.
        RAppInfo older = call(RetrofitManager.getInstance().getAppInfo(appInfo("0.0.1"))).body;
        assertEquals(Definition.ERR_SUCCESS, older.getResult().code);
        assertEquals("1.0.0", older.getParam().getLatest_version());
        assertFalse(older.getParam().getUpdate_url().isEmpty());

        // Asking with the latest version gets success with an empty latest_version, meaning no
        // update.
        RAppInfo current = call(RetrofitManager.getInstance().getAppInfo(appInfo("1.0.0"))).body;
        assertEquals(Definition.ERR_SUCCESS, current.getResult().code);
        assertEquals("", current.getParam().getLatest_version());
    }

    @Test
    public void appInfo_missingVersion_getsMissingParameter() {
        // A null version comes back as ERR_MISSING_PARAMETER inside a successful HTTP response,
        // not as an HTTP error, since call() accepts only success or transport failure.
        RAppInfo reply = call(RetrofitManager.getInstance().getAppInfo(appInfo(null))).body;
        assertEquals(Definition.ERR_MISSING_PARAMETER, reply.getResult().code);
    }

    @Test
    public void registerFCM_keepsToken_missingTokenIsAnError() throws Exception {
        // nanoTime makes the token unique, so finding it in tokens.txt shows this run wrote it and
        // not an earlier one.
        String token = "test-token-" + System.nanoTime();
        RFCMRegister reply = call(RetrofitManager.getInstance().registerFCM(fcmRegister(token))).body;
        assertEquals(Definition.ERR_SUCCESS, reply.getResult().code);
        String tokens = new String(Files.readAllBytes(Paths.get("stubs/server/tokens.txt")), StandardCharsets.UTF_8);
        assertTrue(tokens.contains(token));

        RFCMRegister missing = call(RetrofitManager.getInstance().registerFCM(fcmRegister(null))).body;
        assertEquals(Definition.ERR_MISSING_PARAMETER, missing.getResult().code);
    }

    @Test
    public void goodWord_comesFromTheList() throws Exception {
        RGoodWord reply = call(RetrofitManager.getInstance().getGoodWord()).body;
        assertEquals(Definition.ERR_SUCCESS, reply.getResult().code);
        // The word must equal one whole line of good_words.txt.
        assertTrue(Files.readAllLines(new File("stubs/server/good_words.txt").toPath(), StandardCharsets.UTF_8)
                .contains(reply.getParam().getGood_word()));
    }

    @Test
    public void unreachableServer_endsInOnFailure() throws Exception {
        // freePort closes its socket before returning, so nothing listens on that port; the
        // connection is refused and the call ends in onFailure with no body.
        StubServer.use("http://127.0.0.1:" + StubServer.freePort() + "/");
        Outcome<RGoodWord> outcome = call(RetrofitManager.getInstance().getGoodWord());
        assertNull(outcome.body);
        assertNotNull(outcome.failure);
    }

    private static AppInfo appInfo(String version) {
        AppInfo appInfo = new AppInfo();
        appInfo.app_version = version;
        appInfo.app_name = RuntimeEnvironment.getApplication().getString(R.string.app_name_for_server);
        return appInfo;
    }

    private static FCMRegister fcmRegister(String token) {
        FCMRegister fcmRegister = new FCMRegister();
        fcmRegister.app_name = RuntimeEnvironment.getApplication().getString(R.string.app_name_for_server);
        fcmRegister.fcm = token;
        fcmRegister.language = "ko";
        return fcmRegister;
    }

    /**
     * Filled on the callback thread and read after the latch wait; countDown before await's return
     * makes the writes visible to the test thread.
     */
    private static class Outcome<T> {
        boolean successful;
        T body;
        Throwable failure;
    }

    /** Enqueues as the screens do and waits for the callback, running the main looper meanwhile. */
    private static <T> Outcome<T> call(Call<T> call) {
        final Outcome<T> outcome = new Outcome<>();
        final CountDownLatch done = new CountDownLatch(1);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                outcome.successful = response.isSuccessful();
                outcome.body = response.body();
                done.countDown();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                outcome.failure = t;
                done.countDown();
            }
        });
        // Retrofit on Android delivers callbacks on the main thread, which under Robolectric only
        // runs when idled. A plain await would therefore never see the callback, so the wait goes
        // in 20 ms slices with an idle between them, for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!done.await(20, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue("no callback in time", System.currentTimeMillis() < end);
            }
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure rather than a silent return.
            throw new AssertionError(e);
        }
        // An HTTP error status reaches onResponse with successful false and is rejected here. A
        // transport failure passes and is returned for the test to inspect.
        assertTrue("HTTP error or failure: " + outcome.failure, outcome.successful || outcome.failure != null);
        return outcome;
    }
}
