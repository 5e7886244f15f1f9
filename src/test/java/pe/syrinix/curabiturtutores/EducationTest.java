/*
 * Robolectric tests of the tutor's education entries against the test API server: Settings lists
 * them, and EditEducationActivity edits the entry at the EDUCATION position in
 * Constants.EDUCATIONS or, when opened with no extras, adds a new one. Saves are checked by
 * reading the entries back from the server through EducationApi. The form's career and place
 * spinners are filled from the server, which form waits for, while the validation test holds
 * ApiServer's lock to keep them empty.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.syrinix.apis.EducationApi;
import pe.syrinix.models.Education;
import pe.syrinix.models.User;
import pe.syrinix.utils.Constants;
import stub.ApiServer;

public class EducationTest extends HostTest {

    /**
     * Synchronous read of the saved entries from the server, bypassing the screens.
     */
    private static List<Education> stored(User user) throws Exception {
        return api(EducationApi.class).listEducation(user.getId()).execute().body().getEducation();
    }

    /**
     * Both spinner adapters must exist before a test sets selections or reads selected items,
     * since both lists come from the server.
     */
    private static EditEducationActivity form(Intent intent) throws Exception {
        EditEducationActivity form = start(EditEducationActivity.class, intent);
        final Spinner career = form.findViewById(R.id.spCareer);
        final Spinner place = form.findViewById(R.id.spPlace);
        waitFor(() -> career.getAdapter() != null && place.getAdapter() != null);
        return form;
    }

    private static void toast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(EditEducationActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * The one seeded entry shows 'Carrera: ' plus the career, and its dates as start, '-', end.
     * Tapping passes its position as EDUCATION, Add passes no extras at all, and deleting a
     * long-pressed row takes effect with no confirmation dialog, emptying both the list and the
     * server.
     */
    @Test
    public void settingsListsEducationOpensItAndDeletesTheSelected() throws Exception {
        User user = signIn();
        SettingsActivity settings = start(SettingsActivity.class);
        final RecyclerView list = settings.findViewById(R.id.rvEducation);
        waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Carrera: Educación", ((TextView) row.findViewById(R.id.txtEducation)).getText().toString());
        assertEquals("01/03/2008-20/12/2012", ((TextView) row.findViewById(R.id.lblDate)).getText().toString());

        tap(list, 0);
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditEducationActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(0, edit.getIntExtra("EDUCATION", -1));
        settings.findViewById(R.id.btnAddEducation).performClick();
        assertNull(shadowOf(settings).getNextStartedActivity().getExtras());

        longPress(list, 0);
        assertEquals("1 seleccionado(s)", selectionTitle(settings));
        clickSelectionAction(settings, R.id.action_delete);
        toast("Se eliminaron (1) estudios");
        // Polls the adapter because the list refreshes only after the delete reply.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, stored(user).size());
    }

    /**
     * Every spinner is set from the stored entry; saving cycle 9 still leaves one entry, so
     * opening with a position updates that entry instead of adding one.
     */
    @Test
    public void formEditsTheEntryItWasOpenedFor() throws Exception {
        User user = signIn();
        start(SettingsActivity.class);
        waitFor(() -> Constants.EDUCATIONS.size() == 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditEducationActivity.class);
        intent.putExtra("EDUCATION", 0);
        EditEducationActivity form = form(intent);
        assertEquals("10", ((EditText) form.findViewById(R.id.txtCycle)).getText().toString());
        assertEquals("UNIVERSITARIO", ((Spinner) form.findViewById(R.id.spType)).getSelectedItem().toString());
        assertEquals("GRADUADO", ((Spinner) form.findViewById(R.id.spState)).getSelectedItem().toString());
        assertEquals("PERÚ", ((Spinner) form.findViewById(R.id.spCountry)).getSelectedItem().toString());
        assertEquals("Educación", ((Spinner) form.findViewById(R.id.spCareer)).getSelectedItem().toString());
        assertEquals("Universidad Nacional de Lima", ((Spinner) form.findViewById(R.id.spPlace)).getSelectedItem().toString());

        type(form, R.id.txtCycle, "9");
        form.findViewById(R.id.btnSave).performClick();
        toast("Se editó Educación como educación ");
        assertEquals(1, stored(user).size());
        assertEquals("9", stored(user).get(0).getCycle());
    }

    /**
     * Spinner positions 1 and 3 are stored as type and state ids 1 and 3. The toast reads 'Se
     * editó' even for a new entry, and the new entry comes after the seeded one, at index 1.
     */
    @Test
    public void formWithoutAnEntryAddsANewOneWithItsPhoto() throws Exception {
        User user = signIn();
        EditEducationActivity form = form(new Intent(RuntimeEnvironment.getApplication(), EditEducationActivity.class));
        ((Spinner) form.findViewById(R.id.spType)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spState)).setSelection(3);
        ((Spinner) form.findViewById(R.id.spCountry)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spCareer)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spPlace)).setSelection(1);
        type(form, R.id.txtCycle, "5");
        form.findViewById(R.id.txtStart).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so month 2 is March and the field shows '05/03/2015'
        // as day/month/year.
        picker.updateDate(2015, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final EditText start = form.findViewById(R.id.txtStart);
        waitFor(() -> start.getText().toString().equals("05/03/2015"));
        type(form, R.id.txtEnd, "20/12/2019");
        form.findViewById(R.id.btnCamera).performClick();
        // The photo taken after btnCamera must leave the saved entry with a url_photo.
        takePhoto(form);
        form.findViewById(R.id.btnSave).performClick();
        toast("Se editó Ingeniería Civil como educación ");

        Education added = stored(user).get(1);
        assertEquals(1, added.getType_education_id());
        assertEquals(3, added.getState_education_id());
        assertEquals("05/03/2015", added.getStart());
        assertNotNull(added.getUrl_photo());

        // Settings' list shows the photo, fetched from the API host.
        final RecyclerView list = start(SettingsActivity.class).findViewById(R.id.rvEducation);
        waitFor(() -> list.getLayoutManager().findViewByPosition(1) != null && ((ImageView) list.getLayoutManager()
                .findViewByPosition(1).findViewById(R.id.ivEducation)).getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Checks run in order, one message per click: cycle, start date, end date, then career and
     * place, which stay empty under the lock. A typed start date passes its check as a picked one
     * does. The add-place and add-career dialogs refuse a missing name with msg_place and
     * msg_career; a named career is saved and the career spinner reloads with it last of four.
     */
    @Test
    public void formRefusesMissingFieldsAndNamelessCareersOrPlaces() throws Exception {
        signIn();
        EditEducationActivity form;
        // The careers and places are still on their way.
        synchronized (ApiServer.class) {
            form = start(EditEducationActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditEducationActivity.class));
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("No ingreso el cliclo", ShadowToast.getTextOfLatestToast());
            type(form, R.id.txtCycle, "5");
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("No ingreso fecha inicio", ShadowToast.getTextOfLatestToast());
            type(form, R.id.txtStart, "01/03/2015");
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("No ingreso fecha  de fin", ShadowToast.getTextOfLatestToast());
            type(form, R.id.txtEnd, "20/12/2019");
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("Debe seleccionar carrera y centro de estudios", ShadowToast.getTextOfLatestToast());
        }

        form.findViewById(R.id.addPlace).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGuardar).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_place), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.addCareer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnGuardar).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_career), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.txtCareer)).setText("Derecho");
        // The dialog stays open after the refusal, so the name typed into it is saved on this
        // second click.
        dialog.findViewById(R.id.btnGuardar).performClick();
        toast("Se agregó Derecho correctamente");
        final Spinner careers = form.findViewById(R.id.spCareer);
        // Four careers after the add, with Derecho at index 3.
        waitFor(() -> careers.getAdapter() != null && careers.getAdapter().getCount() == 4);
        assertEquals("Derecho", careers.getItemAtPosition(3).toString());
    }
}
