/*
 * Builds the launcher activity under Robolectric and, if it asked for another screen, builds that
 * activity as well from the recorded intent. Only then does it draw the last screen's window into
 * a bitmap and write it as a PNG.
 */
package pe.syrinix.curabiturtutores;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app started in its host: launches the launcher activity, follows the screen it opens, as a
 * device would, and saves what is shown to target/start.png. Run: mvn test -Dtest=StartExample
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample extends HostTest {

    @Test
    public void launch() throws Exception {
        // The intent comes from the package manager, so the activity gets the intent a launcher
        // tap would send. HomeActivity is built whatever class that intent names.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        // Robolectric only records started intents and never starts their activities. The next
        // screen must be built here by hand, and only one hop is followed.
        Intent next = shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            // The class is looked up by the component's name and receives the same intent, so that
            // intent's extras reach it.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        waitFor(() -> true);
        View screen = shown.getWindow().getDecorView();
        // The qualifiers give 360x640 dp at xhdpi (2 px per dp), so a full-screen decor view
        // yields 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument has no effect. The relative path resolves
            // against the working directory, which under Maven is the project root.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
