/*
 * Checks the home screen against the seeded week: the earnings total and hours, the class list,
 * and the dialog of pending profile data whose negative button leads to settings. It also checks
 * that an account id the server does not know yields the server's error as a toast.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.User;

public class HomeTest extends HostTest {

    @Test
    public void showsTheWeeksEarningsLessThirtyPercentHoursMonthAndPendingData() throws Exception {
        signIn();
        final HomeActivity home = start(HomeActivity.class);
        final TextView amount = home.findViewById(R.id.tvAmount);
        final RecyclerView classes = home.findViewById(R.id.rvClass);
        // This week: 100.00 (2 hours) and 50.00 (1 hour), each less 30%.
        waitFor(() -> amount.getText().toString().equals("S/105.00") && classes.getAdapter() != null);
        // The hours add up the same two classes: 2 + 1 = 3.
        assertEquals("3 hs", ((TextView) home.findViewById(R.id.tvHours)).getText().toString());
        assertEquals(2, classes.getAdapter().getItemCount());
        waitFor(() -> classes.getLayoutManager().findViewByPosition(0) != null);
        TextView course = classes.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvCourse);
        assertEquals("Matemática", course.getText().toString());

        // The pending dialog opens by itself on start, so the latest dialog is that one; its
        // message lists each missing item on its own line.
        AlertDialog pending = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = pending.findViewById(android.R.id.message);
        assertEquals("- Debe realizar su Test Psicológico\n- No ingreso su Titulación\n"
                + "- No ha ingresado su verificación de DNI\n*Debes actualizar tus datos para continuar",
                message.getText().toString());
        // The negative button finishes home and opens settings, as the next two checks show.
        pending.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(home::isFinishing);
        assertEquals(SettingsActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void showsTheServersErrorForAnAccountItDoesNotKnow() throws Exception {
        User user = signIn();
        CurabiturDbHelper db = new CurabiturDbHelper(RuntimeEnvironment.getApplication());
        // Deleting the session and adding the same user back with id 99 keeps a stored token but
        // gives an id the server has no account for.
        db.deleteSesion();
        user.setId(99);
        db.addUser(user);
        start(HomeActivity.class);
        waitFor(() -> "El usuario no existe".equals(ShadowToast.getTextOfLatestToast()));
    }
}
