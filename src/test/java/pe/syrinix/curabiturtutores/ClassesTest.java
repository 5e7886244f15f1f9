/*
 * Robolectric tests of the class screens against the test API server: HorariesActivity lists the
 * signed-in tutor's classes, CreateScheduleActivity adds one, and EditScheduleActivity changes the
 * one at a given position in Constants.COURSES. Tests drive the screens by clicks and typed text,
 * then check shown text, toasts, the next started screen, or what the server stored, read back by
 * stored. Replies arrive asynchronously, so checks poll with waitFor, and blocks holding
 * ApiServer's class lock see screens whose data has not loaded yet.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.syrinix.apis.CourseApi;
import pe.syrinix.models.Clase;
import pe.syrinix.models.User;
import pe.syrinix.utils.Constants;
import stub.ApiServer;

public class ClassesTest extends HostTest {

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the adapter holds exactly count rows and the row at count - 1 is laid out, so
     * callers can read any row from 0 to count - 1 through the layout manager without getting
     * null.
     */
    private static RecyclerView classes(HorariesActivity screen, final int count) throws Exception {
        final RecyclerView list = screen.findViewById(R.id.containerHorary);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getLayoutManager().findViewByPosition(count - 1) != null);
        return list;
    }

    /**
     * Reads the user's classes straight from the server with a synchronous call, so assertions
     * check what was saved rather than what a screen shows.
     */
    private static List<Clase> stored(User user) throws Exception {
        return api(CourseApi.class).listCourse(user.getId()).execute().body().getClase();
    }

    /**
     * Polls because toasts raised from API callbacks appear some time after the click that caused
     * them.
     */
    private static void toast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The tutor starts with two classes. A row shows the course name and class type joined by ' /
     * ', and the amount as 'S/', the value, then ' - PEN', as in 'S/50 - PEN'. A class added
     * through the API appears as the third row when the screen is started again, so the list is
     * read from the server on each start.
     */
    @Test
    public void listsTheTutorsClassesAndOneAddedByACall() throws Exception {
        User user = signIn();
        RecyclerView list = classes(start(HorariesActivity.class), 2);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Matemática / PRESENCIAL", text(first, R.id.lblNameCurse));
        assertEquals("S/50 - PEN", text(first, R.id.lblAmountCourse));

        api(CourseApi.class).addCourse(3, "2,08:00,09:00|", "40", 1, user.getId(), "", "", "VIRTUAL", 1).execute();
        list = classes(start(HorariesActivity.class), 3);
        assertEquals("Comunicación / VIRTUAL", text(list.getLayoutManager().findViewByPosition(2), R.id.lblNameCurse));
    }

    /**
     * Without a stored session the list screen starts LoginActivity and opens no dialog.
     */
    @Test
    public void withoutSessionOpensLoginOnly() {
        HorariesActivity screen = start(HorariesActivity.class);
        assertEquals(LoginActivity.class.getName(), nextScreen(screen));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A long press starts selection mode, titled with the count as '1 Clase(s)'. Delete asks for
     * confirmation; confirming closes selection mode, deletes on the server and reloads the list,
     * leaving only Física.
     */
    @Test
    public void longPressSelectsAndDeleteAsksThenReloads() throws Exception {
        User user = signIn();
        final HorariesActivity screen = returnedTo(HorariesActivity.class);
        final RecyclerView list = classes(screen, 2);
        longPress(list, 0);
        assertEquals("1 Clase(s)", selectionTitle(screen));
        clickSelectionAction(screen, R.id.action_delete);
        // Confirming while holding the lock lets the test see selection mode close before the
        // server's reply is handled.
        synchronized (ApiServer.class) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> selectionTitle(screen) == null);
        }
        // Polls the server directly until the delete is stored, so the later list checks do not
        // race it.
        while (stored(user).size() != 1) {
            Thread.sleep(20);
        }
        // While the list is reloaded, the deleted rows are gone.
        synchronized (ApiServer.class) {
            toast("Se eliminarion (1) clases");
            waitFor(() -> list.getLayoutManager().findViewByPosition(0) == null);
        }
        // Once the lock is released, the reload completes with the one remaining row.
        classes(screen, 1);
        assertEquals(1, stored(user).size());
        assertEquals("Física", stored(user).get(0).getCourse().getCourse_name());
    }

    /**
     * Add opens the empty create form; tapping row 1 opens the edit form with extra COURSE set to
     * 1, the row's position in the list.
     */
    @Test
    public void addOpensTheFormAndATapOpensTheClassForEditing() throws Exception {
        signIn();
        HorariesActivity screen = start(HorariesActivity.class);
        RecyclerView list = classes(screen, 2);
        screen.findViewById(R.id.btnAdd).performClick();
        assertEquals(CreateScheduleActivity.class.getName(), nextScreen(screen));
        tap(list, 1);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditScheduleActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("COURSE", -1));
    }

    /**
     * Checks run in a fixed order, one toast per click: class type, amount present, amount of at
     * least 20, course chosen. '19' is refused with the S/20 message while '20' passes on to the
     * course check, so 20 itself is accepted. In the add-course dialog, a name without a level is
     * refused.
     */
    @Test
    public void createRefusesAMissingTypeOrAmountUnderTwentyAndCoursesNotLoaded() throws Exception {
        signIn();
        // The courses and levels are still on their way.
        synchronized (ApiServer.class) {
            CreateScheduleActivity form = start(CreateScheduleActivity.class);
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("Debe seleccionar un tipo de clase", ShadowToast.getTextOfLatestToast());
            ((Spinner) form.findViewById(R.id.spTypeCourse)).setSelection(2);
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("No ingreso el monto del curso", ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(R.id.txtAmount)).setText("19");
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("El monto debe ser mayor a S/20 soles", ShadowToast.getTextOfLatestToast());
            ((EditText) form.findViewById(R.id.txtAmount)).setText("20");
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("Debe seleccionar un curso", ShadowToast.getTextOfLatestToast());

            form.findViewById(R.id.addCourse).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.txtCurso)).setText("Química");
            dialog.findViewById(R.id.btnGuardar).performClick();
            assertEquals("Debe seleccionar un nivel", ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * Builds the form with an ActivityController so the activity can be recreated later. Type
     * position 1 is stored as PRESENCIAL, the Monday switch shows the Monday row, and Monday is
     * stored as day_id 1. Course spinner entries read as course name, ' - ', then level. The new
     * class is stored third, at index 2, after the tutor's two.
     */
    @Test
    public void createSavesTheClassWithItsMondayTimesAndReturnsToTheList() throws Exception {
        User user = signIn();
        ActivityController<CreateScheduleActivity> screen = Robolectric.buildActivity(CreateScheduleActivity.class).setup();
        CreateScheduleActivity form = screen.get();
        final Spinner course = form.findViewById(R.id.spCourse);
        waitFor(() -> course.getAdapter() != null);
        assertEquals("Matemática - Secundaría", course.getItemAtPosition(0).toString());
        ((Spinner) form.findViewById(R.id.spTypeCourse)).setSelection(1);
        ((EditText) form.findViewById(R.id.txtAmount)).setText("60");
        ((Switch) form.findViewById(R.id.sLunes)).setChecked(true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llLunes).getVisibility());
        form.findViewById(R.id.txtDesdeLunes1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting 8:00 on the picker fills the field as '08:00', with zero-padded hours and
        // minutes.
        picker.updateTime(8, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("08:00", text(form.getWindow().getDecorView(), R.id.txtDesdeLunes1));
        ((EditText) form.findViewById(R.id.txtHastaLunes1)).setText("10:00");
        // The screen is made again (the phone is turned) before saving.
        form = screen.recreate().get();
        // The recreated activity has new views, so the spinner is looked up again and its courses
        // are awaited again before saving; the Monday row must still be shown.
        final Spinner courses = form.findViewById(R.id.spCourse);
        waitFor(() -> courses.getAdapter() != null);
        assertEquals(View.VISIBLE, form.findViewById(R.id.llLunes).getVisibility());
        form.findViewById(R.id.btnSave).performClick();
        toast("Se agrego Matemática como curso ");
        assertEquals(HorariesActivity.class.getName(), nextScreen(form));

        Clase saved = stored(user).get(2);
        assertEquals("60", saved.getCourse_value());
        assertEquals("PRESENCIAL", saved.getType());
        assertEquals(Integer.valueOf(1), saved.getHoraries().get(0).getDay_id());
        assertEquals("08:00", saved.getHoraries().get(0).getStart());
        assertEquals("10:00", saved.getHoraries().get(0).getEnd());
    }

    /**
     * The add-course dialog loads six levels, and saving with no name shows msg_course. With a
     * category and level chosen and a name typed, the course is saved and the form's course
     * spinner reloads with the new course last. Up in the action bar starts HomeActivity.
     */
    @Test
    public void createAddsACourseFromItsDialogAndUpGoesHome() throws Exception {
        signIn();
        CreateScheduleActivity form = start(CreateScheduleActivity.class);
        final Spinner course = form.findViewById(R.id.spCourse);
        waitFor(() -> course.getAdapter() != null);
        form.findViewById(R.id.addCourse).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final Spinner level = dialog.findViewById(R.id.spC);
        waitFor(() -> level.getAdapter() != null && level.getAdapter().getCount() == 6);
        dialog.findViewById(R.id.btnGuardar).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_course), ShadowToast.getTextOfLatestToast());

        // The category and the level are chosen apart.
        ((Spinner) dialog.findViewById(R.id.spCategory)).setSelection(2);
        level.setSelection(3);
        ((EditText) dialog.findViewById(R.id.txtCurso)).setText("Química");
        dialog.findViewById(R.id.btnGuardar).performClick();
        toast("Se agregó Química correctamente");
        // Four entries after the add, with the new one at index 3 showing its chosen level.
        waitFor(() -> course.getAdapter().getCount() == 4);
        assertEquals("Química - Secundaría", course.getItemAtPosition(3).toString());

        shadowOf(form).clickMenuItem(android.R.id.home);
        assertEquals(HomeActivity.class.getName(), nextScreen(form));
    }

    /**
     * Opens the edit form for position 0 of the list HorariesActivity loaded, after that class has
     * been deleted on the server; the amount field then stays blank.
     */
    @Test
    public void editOfAClassThatIsGoneKeepsTheFormEmpty() throws Exception {
        User user = signIn();
        start(HorariesActivity.class);
        // Waiting for both entries makes position 0 refer to a loaded class before the edit form
        // reads it.
        waitFor(() -> Constants.COURSES.size() == 2);
        api(CourseApi.class).deleteCourse(String.valueOf(Constants.COURSES.get(0).getId()), user.getId()).execute();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditScheduleActivity.class);
        intent.putExtra("COURSE", 0);
        EditScheduleActivity form = start(EditScheduleActivity.class, intent);
        settle();
        assertEquals("", text(form.getWindow().getDecorView(), R.id.txtAmount));
    }

    /**
     * The edit form for position 0 fills the amount, 50, and Monday's two slots, 08:00-10:00 and
     * 15:00-17:00, and leaves the third blank. Changing the amount to 70 and adding Tuesday
     * 09:00-11:00 is saved on the server, with Tuesday stored as day_id 2. The add-course dialog
     * refuses a name before its courses load and adds it once they have.
     */
    @Test
    public void editFillsTheAmountAndMondayTimesAndSaves() throws Exception {
        User user = signIn();
        start(HorariesActivity.class);
        waitFor(() -> Constants.COURSES.size() == 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditScheduleActivity.class);
        intent.putExtra("COURSE", 0);
        EditScheduleActivity form;
        // The courses of the add-course dialog are still on their way.
        synchronized (ApiServer.class) {
            form = start(EditScheduleActivity.class, intent);
            form.findViewById(R.id.addCourse).performClick();
            Dialog waiting = ShadowDialog.getLatestDialog();
            ((EditText) waiting.findViewById(R.id.txtCurso)).setText("Álgebra");
            waiting.findViewById(R.id.btnGuardar).performClick();
            // The parent course spinner is still empty, so saving a name fails on the course
            // choice.
            assertEquals("Debe seleccionar un curso", ShadowToast.getTextOfLatestToast());
            // Dismissed so that the later addCourse click opens a fresh dialog for getLatestDialog
            // to return.
            waiting.dismiss();
        }
        final View screen = form.getWindow().getDecorView();
        // Waiting on the amount shows the form has been filled; the time checks that follow rely
        // on it being filled at the same moment.
        waitFor(() -> text(screen, R.id.txtAmount).equals("50"));
        assertEquals("08:00", text(screen, R.id.txtDesdeLunes1));
        assertEquals("10:00", text(screen, R.id.txtHastaLunes1));
        assertEquals("15:00", text(screen, R.id.txtDesdeLunes2));
        assertEquals("17:00", text(screen, R.id.txtHastaLunes2));
        assertEquals("", text(screen, R.id.txtDesdeLunes3));

        ((EditText) form.findViewById(R.id.txtAmount)).setText("70");
        ((Switch) form.findViewById(R.id.sMartes)).setChecked(true);
        ((EditText) form.findViewById(R.id.txtDesdeMartes1)).setText("09:00");
        ((EditText) form.findViewById(R.id.txtHastaMartes1)).setText("11:00");
        form.findViewById(R.id.btnSave).performClick();
        toast("Se editó a Matemática como curso ");
        Clase saved = stored(user).get(0);
        assertEquals("70", saved.getCourse_value());
        assertTrue(saved.getHoraries().stream().anyMatch(day -> day.getDay_id() == 2
                && day.getStart().equals("09:00") && day.getEnd().equals("11:00")));

        form.findViewById(R.id.addCourse).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final Spinner parent = dialog.findViewById(R.id.spC);
        waitFor(() -> parent.getAdapter() != null);
        ((EditText) dialog.findViewById(R.id.txtCurso)).setText("Álgebra");
        dialog.findViewById(R.id.btnGuardar).performClick();
        toast("Se agregó Álgebra correctamente");
    }
}
