/*
 * Exercises the activity-side jobs of the non-Amazon build: back-key gating, a native dialog with
 * a callback id, URL and gallery hand-offs, the intro video player, device queries, the support
 * e-mail, local notifications, a news deep link and the install-referrer broadcast. Work that the
 * game posts is made visible by running the UI queue and then the GL queue through GameRun. Native
 * callbacks are then read from NativeSide, and Android side effects from Robolectric shadows.
 */
package com.elravo.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

import com.elravo.GameRun;
import com.elravo.maritimekingdomandrnew.Game;
import com.elravo.maritimekingdomandrnew.R;

import host.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Sends a full press (down, then up), because a lone down event is not a complete back click,
     * then runs the UI and GL queues so any native callback is recorded before the caller checks.
     */
    private static void back(Activity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameRun.ui();
        GameRun.gl();
    }

    @Test
    public void backReachesNativeCodeOnlyWhenUnlocked() {
        // The lock is static, so it is set before the game starts; with it set, a back press must
        // not reach native code at all.
        Device.mIsLockBackBtn = true;
        Game game = GameRun.start(0).get();
        back(game);
        assertTrue(NativeSide.named("nativeOnBackClick").isEmpty());
        Device.unlockBackBtn();
        back(game);
        assertEquals(1, NativeSide.named("nativeOnBackClick").size());
        // The press goes to native code instead of closing the game.
        assertFalse(game.isFinishing());
    }

    @Test
    public void nativeWindowButtonCallsItsDelegate() {
        GameRun.start(0);
        // The 7 is the id that the click below must hand back to the native delegate.
        Cocos2dxActivityExtension.nativeOpenNativeWindow(7, "Title", "Text", "OK");
        GameRun.ui();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Text", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GameRun.ui();
        // The click's callback crosses to the GL side, so both queues run before the recorded call
        // is read.
        GameRun.gl();
        assertEquals("[nativeWindowClickDelegate(7)]", NativeSide.named("nativeWindow").toString());
    }

    @Test
    public void urlsOpenInTheBrowserAndPicturesGoToTheGallery() {
        Game game = GameRun.start(0).get();
        // A link with no scheme is opened as http, as the Uri checked below shows; one that has
        // https keeps it.
        Cocos2dxActivityExtension.openUrl("example.org/a");
        GameRun.ui();
        assertEquals(Uri.parse("http://example.org/a"), shadowOf(game).getNextStartedActivityForResult().intent.getData());
        Cocos2dxActivityExtension.openUrl("https://example.org/b");
        GameRun.ui();
        assertEquals(Uri.parse("https://example.org/b"), shadowOf(game).getNextStartedActivityForResult().intent.getData());

        // Two pixels of four bytes each, matching the width 2 and height 1 passed next.
        byte[] red = {(byte) 255, 0, 0, (byte) 255, (byte) 255, 0, 0, (byte) 255};
        Cocos2dxActivityExtension.saveImageToGallery(red, 2, 1);
        GameRun.ui();
        String title = shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // The inserted media row is named after the app's title, not after the image data.
        assertEquals("Maritime Kingdom", title);
    }

    @Test
    public void introPlaysTheNamedVideoAndEndsInNativeCode() {
        Game game = GameRun.start(0).get();
        Cocos2dxActivityExtension.nativePlayIntro("video/mk_intro.mp4", 0);
        GameRun.ui();
        Intent play = shadowOf(game).getNextStartedActivityForResult().intent;
        // Builds the player activity from the exact intent the game launched, so the player sees
        // the same extras.
        CVideoPlayer player = Robolectric.buildActivity(CVideoPlayer.class, play).setup().get();
        VideoView video = player.findViewById(R.id.video_view);
        // The asset path's file name, without folder or extension, selects the raw resource of the
        // same name.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.mk_intro));
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // With a second argument of 0, a touch ends playback and reports RESULT_OK.
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());

        Cocos2dxActivityExtension.nativePlayIntro("video/other.mp4", 1);
        GameRun.ui();
        play = shadowOf(game).getNextStartedActivityForResult().intent;
        player = Robolectric.buildActivity(CVideoPlayer.class, play).setup().get();
        // A name with no matching resource falls back to the default intro resource.
        assertTrue(shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString().endsWith("/" + R.raw.intro));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With a second argument of 1, back does not close the player.
        assertFalse(player.isFinishing());

        // Even a cancelled result ends the intro on the native side, once the GL queue has run.
        shadowOf(game).receiveResult(play, Activity.RESULT_CANCELED, null);
        GameRun.gl();
        assertEquals("[nativeEndIntroVideo()]", NativeSide.named("nativeEndIntro").toString());
    }

    @Test
    public void deviceQueriesAnswer() throws Exception {
        GameRun.start(0);
        String openUdid = Device.getOpenUDID();
        assertEquals(32, openUdid.length());
        // Clearing the cached id and starting again must give the same 32-character value, so the
        // id is read back from storage rather than made again.
        ReflectionHelpers.setStaticField(com.elravo.maritimekingdomandrnew.OpenUDID_manager.class, "sOpenUDID", null);
        GameRun.start(0);
        assertEquals(openUdid, Device.getOpenUDID());

        assertEquals(android.os.Build.VERSION.RELEASE, Device.getOS());
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("GT-I9300");
        // The maker's first letter is capitalised and the model is joined after a space; the
        // device model query answers the same string.
        assertEquals("Samsung GT-I9300", Device.getDeviceName());
        assertEquals(Device.getDeviceName(), Device.getDeviceModel());
        assertEquals("1.0", Device.getAppVersion());
        assertEquals("en", Device.getSysLocale());
        assertEquals("en", Cocos2dxActivityExtension.nativeGetCurrentLanguage());
        assertEquals(TimeZone.getDefault().getID(), Device.getTimeZone());
        assertEquals(0, Cocos2dxActivityExtension.getIsTable());
        // Accepts uppercase hex pairs joined by colons, or an empty string when no address is
        // available.
        assertTrue(Device.getMacAddress().matches("(([0-9A-F]{2}:)*[0-9A-F]{2})?"));
        assertEquals("", Device.getIDTelefonia());
        assertTrue(Device.getLastRebootTime() >= 0);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        assertEquals("a1", Device.getUDID());
        assertNotNull(Device.getAdvertisingId());
        // Connectivity is set off the calling thread, so this polls every 20 ms for up to 2
        // seconds before asserting.
        for (int i = 0; i < 100 && Device.getIsConnect() == 0; i++) Thread.sleep(20);
        assertEquals(1, Device.getIsConnect());
    }

    @Test
    public void openEmailWritesTheBodyAndOffersToSendIt() throws Exception {
        Game game = GameRun.start(0).get();
        File file = new File(Environment.getExternalStorageDirectory(), "device_info.txt");
        // Without a mail field, nothing is written and no activity starts.
        Device.openEmail("{\"subject\":\"s\",\"body\":\"b\"}");
        assertFalse(file.exists());
        assertNull(shadowOf(game).getNextStartedActivity());

        Device.openEmail("{\"mail\":\"m@example.org\",\"subject\":\"s\",\"body\":\"b\"}");
        assertEquals("b", new String(Files.readAllBytes(file.toPath())));
        // The send intent is wrapped inside the started intent's EXTRA_INTENT, as a chooser wraps
        // it.
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"m@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("s", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void localNotificationsAreScheduledShownAndCleared() throws Exception {
        Game game = GameRun.start(0).get();
        AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notes = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        long now = ShadowSystem.currentTimeMillis();
        PushHelper.nativeRegistrationPush("Ships are back", "t", 60);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // A 60-second delay means a trigger 60000 ms after now; 5000 ms of slack covers time spent
        // between the two readings.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 60000) < 5000);
        Intent fired = ((ShadowPendingIntent) shadowOf(alarm.operation)).getSavedIntent();
        // Delivers the alarm's saved intent by hand, standing in for the alarm firing.
        new TimeAlarm().onReceive(game, fired);
        assertEquals("Ships are back", shadowOf(notes).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        PushHelper.nativeUnregistrationAllPush();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        PushHelper.nativeStartService();
        Intent start = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), start.getComponent().getClassName());
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class, start).create().get();
        // The notification is posted from another thread under id 5, hence the polling loop below.
        service.addNotificationToQueue(new Notification(), game, 5, 10);
        for (int i = 0; i < 100 && shadowOf(notes).getNotification(5) == null; i++) Thread.sleep(20);
        assertNotNull(shadowOf(notes).getNotification(5));
    }

    @Test
    public void newsAndInstallBroadcastsReachTheirTargets() {
        Uri news = Uri.parse("maritime://news/1");
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(Intent.ACTION_VIEW, news)).setup().get();
        Intent game = shadowOf(detail).getNextStartedActivity();
        assertEquals(Game.class.getName(), game.getComponent().getClassName());
        assertEquals(news, game.getData());
        // The flags must equal CLEAR_TOP exactly, so no other flag may be added to the relaunch.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, game.getFlags());

        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        new MaritimeInstallReceiver().onReceive(RuntimeEnvironment.getApplication(), install);
        long reached = ShadowLog.getLogs().stream().filter(l -> l.msg.contains("utm_source=test")).count();
        // Each target that receives the referrer logs it once, so four matching log lines mean
        // four targets.
        assertEquals(4, reached);
    }
}
