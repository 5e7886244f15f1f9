/*
 * Robolectric tests of two Settings sections against the test API server: the experience list,
 * with adding and editing done in a dialog and deleting through selection, and the bank account
 * form, created once and then updated. Checks read row text through row and wait for row counts
 * through rows, since replies arrive asynchronously.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.syrinix.apis.BankApi;
import pe.syrinix.models.InformationBank;
import pe.syrinix.models.User;

public class ExperienceBankTest extends HostTest {

    private static void toast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Assumes the row at position is laid out; rows makes sure of that first.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    /**
     * Waits for count rows and for the last one to be laid out; with count 0 there is no row to
     * find, so only the item count is checked.
     */
    private static void rows(final RecyclerView list, final int count) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == count
                && (count == 0 || list.getLayoutManager().findViewByPosition(count - 1) != null));
    }

    /**
     * The seeded entry shows its dates as start, '-', then 'En curso' where no end is set. Adding
     * with career position 1 saves Ingeniería Civil at Universidad Nacional de Lima as row 1.
     * Tapping a row opens the dialog filled from it, and a new end date replaces 'En curso'.
     * Deleting a long-pressed row needs no confirmation.
     */
    @Test
    public void experienceIsListedAddedEditedAndDeleted() throws Exception {
        signIn();
        SettingsActivity settings = start(SettingsActivity.class);
        RecyclerView list = settings.findViewById(R.id.rvExperience);
        rows(list, 1);
        assertEquals("Educación", row(list, 0, R.id.txtTitleExp));
        assertEquals("Colegio San Martín", row(list, 0, R.id.txtPlaceExp));
        assertEquals("01/03/2013-En curso", row(list, 0, R.id.txtDateExp));

        settings.findViewById(R.id.btnAddExperience).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((Spinner) form.findViewById(R.id.spCareer)).setSelection(1);
        ((EditText) form.findViewById(R.id.txtStart)).setText("01/01/2020");
        ((EditText) form.findViewById(R.id.txtEnd)).setText("31/12/2021");
        form.findViewById(R.id.btnGuardar).performClick();
        toast("Se guardó Ingeniería Civil como experiencia");
        rows(list, 2);
        assertEquals("Universidad Nacional de Lima", row(list, 1, R.id.txtPlaceExp));

        tap(list, 0);
        form = ShadowDialog.getLatestDialog();
        assertEquals("01/03/2013", ((EditText) form.findViewById(R.id.txtStart)).getText().toString());
        ((EditText) form.findViewById(R.id.txtEnd)).setText("28/02/2019");
        form.findViewById(R.id.btnGuardar).performClick();
        toast("Se guardó Educación como experiencia");
        final RecyclerView shown = list;
        waitFor(() -> row(shown, 0, R.id.txtDateExp).equals("01/03/2013-28/02/2019"));

        // Deletes the added row, so the seeded Educación entry must be the one left.
        longPress(list, 1);
        clickSelectionAction(settings, R.id.action_delete);
        toast("Se eliminaron (1) experiencias");
        rows(list, 1);
        assertEquals("Educación", row(list, 0, R.id.txtTitleExp));
    }

    /**
     * Settings first reports that no account exists and loads three banks; saving with nothing
     * chosen is refused. After a save, a reopened Settings fills the number and selects Interbank,
     * the bank at position 1, and a second save changes the number of that same account, id 1,
     * rather than making another.
     */
    @Test
    public void bankAccountIsCreatedThenUpdated() throws Exception {
        User user = signIn();
        SettingsActivity settings = start(SettingsActivity.class);
        final Spinner banks = settings.findViewById(R.id.spBank);
        toast("No tiene una cuenta bancaria registrada");
        waitFor(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 3);
        settings.findViewById(R.id.btnSaveBank).performClick();
        assertEquals("Elija el banco e ingrese el número de cuenta y el CCI", ShadowToast.getTextOfLatestToast());

        banks.setSelection(1);
        ((EditText) settings.findViewById(R.id.txtNumber)).setText("1234567890123");
        ((EditText) settings.findViewById(R.id.txtCci)).setText("00212300123456789012");
        settings.findViewById(R.id.btnSaveBank).performClick();
        toast("Se guardó su cuenta bancaria");

        // A fresh Settings start shows the form is filled from the server, not left over from the
        // screen just used.
        settings = start(SettingsActivity.class);
        final EditText number = settings.findViewById(R.id.txtNumber);
        waitFor(() -> number.getText().toString().equals("1234567890123"));
        assertEquals("Interbank", ((Spinner) settings.findViewById(R.id.spBank)).getSelectedItem().toString());
        number.setText("9876543210");
        settings.findViewById(R.id.btnSaveBank).performClick();
        toast("Se guardó su cuenta bancaria");
        InformationBank account = api(BankApi.class).listBank(user.getId()).execute().body().getInformation_bank();
        assertEquals("9876543210", account.getNumber_bank());
        assertEquals(1, account.getId());
    }
}
