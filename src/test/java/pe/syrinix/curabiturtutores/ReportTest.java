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

import pe.syrinix.fragments.ReportHistoryFragment;
import pe.syrinix.fragments.ReportWeekFragment;
import pe.syrinix.fragments.ReportYearFragment;

public class ReportTest extends HostTest {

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
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && (count == 0 || list.getLayoutManager().findViewByPosition(0) != null));
        return count == 0 ? null : ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvAmount)).getText().toString();
    }

    @Test
    public void tabsShowTheWeekAndSearchYearAndHistory() throws Exception {
        signIn();
        ReportActivity report = start(ReportActivity.class);
        TabLayout tabs = report.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Semana", tabs.getTabAt(0).getText().toString());

        RecyclerView week = tab(report, ReportWeekFragment.class).findViewById(R.id.rvReport);
        assertEquals("S/100.00", firstAmount(week, 2));
        tap(week, 0);
        assertEquals(HistoryActivity.class.getName(), nextScreen(report));

        LocalDate today = LocalDate.now();
        View year = tab(report, ReportYearFragment.class);
        ((Spinner) year.findViewById(R.id.spMonth)).setSelection(today.getMonthValue() - 1);
        year.findViewById(R.id.btnBuscar).performClick();
        assertEquals("S/100.00", firstAmount((RecyclerView) year.findViewById(R.id.rvReport), 2));

        // The seeded payment of 13 months ago.
        LocalDate past = today.minusMonths(13);
        View history = tab(report, ReportHistoryFragment.class);
        ((Spinner) history.findViewById(R.id.spMonth)).setSelection(past.getMonthValue() - 1);
        ((Spinner) history.findViewById(R.id.spYear)).setSelection(today.getYear() - past.getYear());
        history.findViewById(R.id.btnBuscar).performClick();
        assertEquals("S/60.00", firstAmount((RecyclerView) history.findViewById(R.id.rvReport), 1));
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
        history.findViewById(R.id.btnBuscar).performClick();
        assertEquals("S/80.00", firstAmount(list, 1));
    }
}
