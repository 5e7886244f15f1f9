package pe.syrinix.curabiturtutores;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import pe.syrinix.apis.AuthApi;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.User;
import pe.syrinix.pojos.UserPojo;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stub.ApiServer;

/**
 * The host's part for every screen test: the stand-in API in this JVM with a fresh store, and what
 * a device does that Robolectric leaves out (the manifest's providers, the native library folder,
 * Dalvik's name, so that Retrofit answers on the main looper), with the platform's own graphics,
 * which decode photos as a device does. The server answers while holding ApiServer.class, so a test
 * that holds it keeps the answers on their way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HostTest {
    static final String EMAIL = "tutor@curabitur.test";
    static final String PASSWORD = "clave123";

    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Before
    public void startHost() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = new File("target").getAbsolutePath();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
    }

    /** Signs the seeded tutor in through AuthApi and stores the session as LoginActivity does. */
    static User signIn() throws Exception {
        AuthApi api = new Retrofit.Builder().baseUrl(RuntimeEnvironment.getApplication().getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create()).build().create(AuthApi.class);
        UserPojo reply = api.login(EMAIL, PASSWORD).execute().body();
        CurabiturDbHelper db = new CurabiturDbHelper(RuntimeEnvironment.getApplication());
        db.addUser(reply.getUser());
        db.addPerson(reply.getPerson());
        return db.getUser();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        // A device takes a screen that finishes in onCreate no further; Robolectric would resume it.
        return controller.get().isFinishing() ? controller.get()
                : controller.start().postCreate(null).resume().visible().get();
    }

    /** The screen as a person finds it on coming back from another one: it has paused and resumed. */
    static <T extends Activity> T returnedTo(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen))
                .setup().pause().resume().get();
    }

    /** Runs the main looper for half a second, so that every answer on its way has been shown. */
    static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper, as a device would, until done holds (the API answered and the screen shows it). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Fake time moves too, for the libraries' own delayed work (Picasso's batches).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not show the answer in time");
            }
            Thread.sleep(20);
        }
    }

    /** A person's tap on the row at position, once the list shows it. */
    static void tap(RecyclerView list, int position) throws Exception {
        touch(list, position, 0);
    }

    static void longPress(RecyclerView list, int position) throws Exception {
        touch(list, position, ViewConfiguration.getLongPressTimeout() + 100);
    }

    private static void touch(final RecyclerView list, final int position, long hold) throws Exception {
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // A person's next tap comes later than a double tap would.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
    }

    /** Waits until the drawer's header shows the seeded tutor's photo (64 px), fetched from the API host. */
    static void waitForHeaderPhoto(Activity screen) throws Exception {
        final ImageView photo = ((NavigationView) screen.findViewById(R.id.navigation_view)).getHeaderView(0)
                .findViewById(R.id.profile_image);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64);
    }

    /** The title of the screen's contextual (selection) bar, or null when none is open. */
    static String selectionTitle(Activity screen) {
        return contextTitle(screen.getWindow().getDecorView());
    }

    private static String contextTitle(View view) {
        if (view instanceof ActionBarContextView && view.isShown()) {
            return String.valueOf(((ActionBarContextView) view).getTitle());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String title = contextTitle(((ViewGroup) view).getChildAt(i));
                if (title != null) {
                    return title;
                }
            }
        }
        return null;
    }

    /** Taps the contextual bar's action item (such as Eliminar). */
    static void clickSelectionAction(Activity screen, int item) {
        clickAction(screen.getWindow().getDecorView(), item);
    }

    private static boolean clickAction(View view, int item) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == item) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickAction(((ViewGroup) view).getChildAt(i), item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An API of the app, called as the signed-in tutor. */
    static <T> T api(Class<T> service) {
        final String token = new CurabiturDbHelper(RuntimeEnvironment.getApplication()).getUser().getToken();
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().header("Authorization", "Bearer " + token).build())).build();
        return new Retrofit.Builder().baseUrl(RuntimeEnvironment.getApplication().getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create()).client(client).build().create(service);
    }

    /** Answers the screen's camera request with a photo, as the camera app does. */
    static void takePhoto(Activity screen) {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
            throw new AssertionError("the camera was not opened: " + camera);
        }
        Intent photo = new Intent();
        photo.putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, photo);
    }

    /** The screen that activity opened last, or null. */
    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
