/*
 * Checks the navigation drawer on each screen that has one: every item must start its screen, and
 * the end-session item must start LoginActivity and clear the stored user. ITEMS and SCREENS are
 * parallel arrays, item i opening SCREENS[i], and SCREENS is also the list of screens whose
 * drawers are tested.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.utils.Constants;

public class DrawerTest extends HostTest {

    private static final int[] ITEMS = {R.id.item_navigation_drawer_ad, R.id.item_navigation_drawer_report,
            R.id.item_navigation_drawer_test, R.id.item_navigation_drawer_class, R.id.item_navigation_drawer_sent_sms,
            R.id.item_navigation_drawer_history, R.id.item_navigation_drawer_settings, R.id.item_navigation_help};
    private static final Class<?>[] SCREENS = {HomeActivity.class, ReportActivity.class, TestActivity.class,
            HorariesActivity.class, MessagesActivity.class, HistoryActivity.class, SettingsActivity.class, HelpActivity.class};

    @Test
    public void everyItemOpensItsScreenAndEndAppSignsOutOnEveryDrawerScreen() throws Exception {
        // signIn runs before each screen because checkDrawer ends the session at its close.
        for (Class<?> screen : SCREENS) {
            signIn();
            checkDrawer(start(screen.asSubclass(Activity.class)));
        }
        signIn();
        // CHATLIST is static and may still hold chats from earlier loads; clearing it lets the
        // wait see exactly this load's two chats, which ViewMessageActivity reads at POSITION 0.
        Constants.CHATLIST.clear();
        start(MessagesActivity.class);
        waitFor(() -> Constants.CHATLIST.size() == 2);
        Intent chat = new Intent(RuntimeEnvironment.getApplication(), ViewMessageActivity.class);
        chat.putExtra("POSITION", 0);
        chat.putExtra("USER", 2);
        checkDrawer(start(ViewMessageActivity.class, chat));
    }

    /** Opens each drawer item of screen, then ends the session from it. */
    private static void checkDrawer(Activity screen) {
        NavigationView drawer = screen.findViewById(R.id.navigation_view);
        for (int i = 0; i < ITEMS.length; i++) {
            drawer.getMenu().performIdentifierAction(ITEMS[i], 0);
            // The screen's simple name is the failure message, naming which drawer failed.
            assertEquals(screen.getClass().getSimpleName(), SCREENS[i].getName(), nextScreen(screen));
        }
        drawer.getMenu().performIdentifierAction(R.id.item_navigation_drawer_end_app, 0);
        assertEquals(screen.getClass().getSimpleName(), LoginActivity.class.getName(), nextScreen(screen));
        // Checks the local database as well as the next screen, so signing out must remove the
        // stored user.
        assertFalse(new CurabiturDbHelper(RuntimeEnvironment.getApplication()).issetUser());
    }
}
