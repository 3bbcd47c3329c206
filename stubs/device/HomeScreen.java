// Stand-in for the device's home screen, on Robolectric's device: it starts an app by its manifest's
// launcher intent and opens the activities that the app starts, running the main loop as a device
// would. Run as a test (README's start command), it serves stubs/www with the stub API server, starts
// this app, lets the splash run into MainActivity and prints what that screen shows.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import api.LauncherApiServer;
import com.pelvilin.launcher.R;
import com.sun.net.httpserver.HttpsServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

    /** Starts the app's launcher activity, as a tap on its icon does. */
    public static Activity launch(String packageName) throws Exception {
        return open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main loop until the condition holds; fails after 15 s. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        HttpsServer server = LauncherApiServer.start(Paths.get("stubs/www"));
        try {
            Activity splash = launch(RuntimeEnvironment.getApplication().getPackageName());
            runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Activity main = open(shadowOf(splash).getNextStartedActivity());
            TextView status = main.findViewById(R.id.tv_status);
            runUntil(() -> !"Проверка...".equals(status.getText().toString()));
            System.out.println(main.getClass().getSimpleName() + ": " + status.getText());
            printButtons(main.getWindow().getDecorView());
        } finally {
            server.stop(0);
        }
    }

    private static void printButtons(View view) {
        if (view instanceof Button && view.isShown()) System.out.println("[" + ((Button) view).getText() + "]");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
        }
    }
}
