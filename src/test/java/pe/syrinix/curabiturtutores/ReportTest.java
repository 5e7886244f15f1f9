/*
 * Checks the report screen's four tabs and the history screen against the seeded payments. The
 * week tab lists this week's two classes, and a tap on one opens history. The year and history
 * tabs search a chosen month, and a search pressed twice shows its answer only once. It also
 * checks that leaving the screen while its requests hang shows nothing when they fail.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;

import pe.syrinix.fragments.ReportHistoryFragment;
import pe.syrinix.fragments.ReportWeekFragment;
import pe.syrinix.fragments.ReportYearFragment;
import stub.ApiServer;

public class ReportTest extends HostTest {

    /**
     * Finds the attached fragment of the given class and gives its view; the test fails when no
     * fragment of that class is attached.
     */
    private static View tab(ReportActivity report, Class<? extends Fragment> kind) {
        for (Fragment fragment : report.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(kind.getSimpleName() + " is not shown");
    }

    /** Waits for list to show count rows and gives the amount of the first. */
    private static String firstAmount(final RecyclerView list, final int count) throws Exception {
        // With count 0 no row is ever laid out, so only the item count is waited on.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.getLayoutManager().findViewByPosition(0) != null));
        return count == 0 ? null : ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvAmount)).getText().toString();
    }

    /**
     * Presses search twice before the server answers: the rows shown go while it runs, and the
     * answer shows once. Gives the amount of the first row.
     */
    private static String searchTwice(View screen, int count) throws Exception {
        final RecyclerView list = screen.findViewById(R.id.rvReport);
        // Holding ApiServer.class keeps the server from answering, so both clicks run and the old
        // rows clear before any answer arrives.
        synchronized (ApiServer.class) {
            screen.findViewById(R.id.btnBuscar).performClick();
            screen.findViewById(R.id.btnBuscar).performClick();
            // The first row going away shows that the list was emptied while the request is still
            // on its way.
            waitFor(() -> list.getLayoutManager().findViewByPosition(0) == null);
        }
        String amount = firstAmount(list, count);
        // Settling after the answer checks that the second click adds no rows: the count stays at
        // count, not 2 × count.
        settle();
        assertEquals(count, list.getAdapter().getItemCount());
        return amount;
    }

    @Test
    public void tabsShowTheWeekAndSearchYearAndHistory() throws Exception {
        signIn();
        ReportActivity report = start(ReportActivity.class);
        TabLayout tabs = report.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Semana", tabs.getTabAt(0).getText().toString());

        RecyclerView week = tab(report, ReportWeekFragment.class).findViewById(R.id.rvReport);
        // The week's first row is the 100.00 class, the same one home counts.
        assertEquals("S/100.00", firstAmount(week, 2));
        tap(week, 0);
        assertEquals(HistoryActivity.class.getName(), nextScreen(report));

        LocalDate today = LocalDate.now();
        View year = tab(report, ReportYearFragment.class);
        ((Spinner) year.findViewById(R.id.spMonth)).setSelection(today.getMonthValue() - 1);
        assertEquals("S/100.00", searchTwice(year, 2));

        // The seeded payment of 13 months ago.
        LocalDate past = today.minusMonths(13);
        View history = tab(report, ReportHistoryFragment.class);
        ((Spinner) history.findViewById(R.id.spMonth)).setSelection(past.getMonthValue() - 1);
        ((Spinner) history.findViewById(R.id.spYear)).setSelection(today.getYear() - past.getYear());
        assertEquals("S/60.00", searchTwice(history, 1));
    }

    @Test
    public void leavingBeforeTheRequestsFailShowsNothing() throws Exception {
        signIn();
        // The screen is built and torn down while the server is held, so every tab's request is
        // still waiting when the activity is destroyed.
        synchronized (ApiServer.class) {
            Robolectric.buildActivity(ReportActivity.class).setup().pause().stop().destroy();
            // Unanswered, the tabs' requests fail at OkHttp's read timeout of 10 s.
            Thread.sleep(11000);
        }
        // Settling runs the failure callbacks; the test passes when none of them throws against
        // the destroyed screen.
        settle();
    }

    @Test
    public void historySearchesAMonthAndYear() throws Exception {
        signIn();
        HistoryActivity history = start(HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.rvReport);
        assertEquals("S/100.00", firstAmount(list, 2));

        // The seeded payment of 2 months ago.
        LocalDate past = LocalDate.now().minusMonths(2);
        ((Spinner) history.findViewById(R.id.spMonth)).setSelection(past.getMonthValue() - 1);
        ((Spinner) history.findViewById(R.id.spYear)).setSelection(LocalDate.now().getYear() - past.getYear());
        // The decor view holds the history activity's whole layout, so searchTwice finds its list
        // and search button there.
        assertEquals("S/80.00", searchTwice(history.getWindow().getDecorView(), 1));
    }
}
