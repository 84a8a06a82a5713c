/*
 * Tests the expansion-file download gate through ObbHelper. startGame() launches the game and
 * binds the downloader to a service that is already running, and startDownload() calls the native
 * entry point on the GL thread. State 1 means the main file is present or not needed, and 0 means
 * a download is still required. The tests cover refusal without a license, progress and completion
 * reports, rebinding across stop and restart, the Amazon build that needs no download, and
 * alarm-driven restarts.
 */
package com.elravo.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.elravo.GameRun;
import com.elravo.maritimekingdomandrnew.Game;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObbHelperTest {
    /**
     * Must match the application package, because the expansion file path and name are built from
     * it.
     */
    static final String PKG = "com.elravo.maritimekingdomandrnew";
    /**
     * Both fields are set by startGame, so each test calls it before anything else.
     */
    Application app;
    ServiceController<GameDownloaderService> service;

    ActivityController<Game> startGame(int amazon) {
        ActivityController<Game> game = GameRun.start(amazon);
        // Read after the start, since each test runs with its own application.
        app = RuntimeEnvironment.getApplication();
        // Binding the downloader reaches this running service, as on the device.
        service = Robolectric.buildService(GameDownloaderService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameDownloaderService.class), service.get().onBind(null));
        return game;
    }

    static File obbDir() {
        // The package's folder under Android/obb on external storage, where the main file is
        // expected.
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PKG);
    }

    static void placeMainFile() throws Exception {
        // createNewFile must succeed, so the file cannot already exist when a test places it.
        assertTrue(new File(obbDir(), "main.1." + PKG + ".obb").createNewFile());
    }

    /** nativeStartDownload as the game calls it; the downloader service it started, or null. */
    Intent startDownload() {
        // Runs the call on the GL thread as native code would, then runs the GL queue and the UI
        // queue so the service start is recorded.
        Cocos2dxActivityExtension.shared().runOnGLThread(ObbHelper::nativeStartDownload);
        GameRun.gl();
        GameRun.ui();
        return downloaderStarted();
    }

    Intent downloaderStarted() {
        Intent i, found = null;
        // Drains every queued start so that a later call sees only new ones, but keeps only the
        // first downloader start.
        while ((i = shadowOf(app).getNextStartedService()) != null)
            if (found == null && i.getComponent().getClassName().equals(GameDownloaderService.class.getName())) found = i;
        return found;
    }

    @Test
    public void downloadStartsWithoutMainFileAndIsRefused() throws Exception {
        startGame(0);
        Intent started = startDownload();
        assertTrue(obbDir().isDirectory());
        assertNotNull(started);
        // Handing the start intent to the service by hand is what lets it reach its unlicensed
        // failure.
        service.get().onStartCommand(started, 0, 1);
        GameRun.ui();
        ObbHelper obb = Cocos2dxActivityExtension.shared().getObbHelper();
        assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, (int) ReflectionHelpers.getField(obb, "mState"));
        assertEquals(0, ObbHelper.nativeGetState());

        placeMainFile();
        // With the main file in place, no downloader is started and the state becomes 1.
        assertNull(startDownload());
        assertEquals(1, ObbHelper.nativeGetState());
    }

    @Test
    public void progressCompletionAndClientConnection() {
        ActivityController<Game> game = startGame(0);
        startDownload();
        // 200 of 300 bytes yields 66, so the percentage is truncated rather than rounded; the
        // state stays 0 until completion is reported.
        game.get().onDownloadProgress(new DownloadProgressInfo(300, 200, 1000, 1f));
        assertEquals(66, ObbHelper.nativeGetDownloadProgress());
        assertEquals(0, ObbHelper.nativeGetState());
        game.get().onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertEquals(1, ObbHelper.nativeGetState());

        game.pause().stop();
        List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
        // Stopping the game unbinds exactly one connection, and restarting binds that same
        // connection again.
        assertEquals(1, unbound.size());
        ServiceConnection stub = unbound.get(0);
        game.restart();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(stub));
        assertFalse(shadowOf(app).getUnboundServiceConnections().contains(stub));
    }

    @Test
    public void amazonBuildNeedsNoDownload() {
        startGame(1);
        assertEquals(1, ObbHelper.nativeGetState());
        assertNull(startDownload());
    }

    @Test
    public void alarmRestartsDownloadOnlyWhileNeeded() throws Exception {
        startGame(0);
        // With no active network, the started service schedules a retry alarm instead of
        // downloading.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        service.get().onStartCommand(startDownload(), 0, 1);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        new GameAlarmReceiver().onReceive(app, fired);
        assertNotNull(downloaderStarted());

        placeMainFile();
        new GameAlarmReceiver().onReceive(app, fired);
        // Once the main file exists, the same alarm starts nothing.
        assertNull(downloaderStarted());
        ObbHelper obb = Cocos2dxActivityExtension.shared().getObbHelper();
        assertEquals(obb.expansionFilesDelivered() ? 1 : 0, Device.getIsObbDownloaded());
    }
}
