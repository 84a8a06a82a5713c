/*
 * The start here: Robolectric plays the Android device that would launch the game. Installs the
 * Play Store's billing stand-in (unpaid, empty catalogue) as a device has it, then runs Game
 * through create, start and resume (a Google build, or Amazon with -Damazon=1) and prints what the
 * app logged and the native calls it made.
 */
package host;

import android.app.Activity;

import com.elravo.maritimekingdomandrnew.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        NativeSide.amazon = Integer.getInteger("amazon", 0);
        PlayStoreBilling.install(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(Game.class).setup().get();
        ShadowLog.stream = null;
        System.out.println("Started " + game.getClass().getName() + " ("
                + (NativeSide.amazon == 0 ? "Google" : "Amazon") + " build): "
                + (game.isResumed() ? "created, started, resumed" : "not resumed"));
        System.out.println("Native calls: " + NativeSide.calls);
    }
}
