// Stand-in for the phone that hosts the app (Robolectric plays the device): starts the server
// stand-in, points AppConfig.URL_REGISTER at it, launches LoginActivity and writes a PNG of the
// screen it shows to target/screen.png. Run it with the README's start command.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import dravanix.godotask.com.driverapp.LoginActivity;
import dravanix.godotask.com.driverapp.utils.AppConfig;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ScheduleServer server = ScheduleServer.start();
        AppConfig.URL_REGISTER = server.url();
        try {
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View root = login.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("LoginActivity is up against " + server.url() + "; its screen is in target/screen.png");
        } finally {
            server.stop();
        }
    }
}
