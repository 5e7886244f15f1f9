/*
 * Checks the 22-question psychological test. An unanswered question blocks sending and the toast
 * names its number. A full set of answers is sent, the questions (llA) hide, the result with its
 * count is shown, and the user's psicologico value goes from 0 to 1. A test taken once shows only
 * its result when opened again.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pe.syrinix.database.CurabiturDbHelper;

public class PsychologicalTest extends HostTest {

    /**
     * Spinner ids in question order: index i is question i + 1, so QUESTIONS[21] is question 22.
     */
    private static final int[] QUESTIONS = {R.id.sp01, R.id.sp02, R.id.sp03, R.id.sp04, R.id.sp05, R.id.sp06,
            R.id.sp07, R.id.sp08, R.id.sp09, R.id.sp10, R.id.sp11, R.id.sp12, R.id.sp13, R.id.sp14, R.id.sp15,
            R.id.sp16, R.id.sp17, R.id.sp18, R.id.sp19, R.id.sp20, R.id.sp21, R.id.sp22};

    /**
     * Waits until the message has text, since it may be filled after the screen's request returns,
     * and gives back the view.
     */
    private static TextView message(TestActivity test) throws Exception {
        final TextView message = test.findViewById(R.id.tvMessage);
        waitFor(() -> message.getText().length() > 0);
        return message;
    }

    @Test
    public void sendsTheAnswersAndShowsTheResultInsteadOfTheQuestions() throws Exception {
        signIn();
        final TestActivity test = start(TestActivity.class);
        assertEquals("Responda las 22 preguntas del test", message(test).getText().toString());
        assertEquals(View.VISIBLE, test.findViewById(R.id.llA).getVisibility());

        // SI to all but the last question, left unanswered: nothing is sent.
        for (int i = 0; i < 21; i++) {
            ((Spinner) test.findViewById(QUESTIONS[i])).setSelection(1);
        }
        test.findViewById(R.id.btnGuardar).performClick();
        // Index 21 was skipped, so the toast names question 22.
        assertEquals("Debe seleccionar un item en la Pregunta 22", ShadowToast.getTextOfLatestToast());
        // Settling lets any request land, so the checks below show that nothing was sent or
        // stored.
        settle();
        assertEquals(View.VISIBLE, test.findViewById(R.id.llA).getVisibility());
        assertEquals(0, new CurabiturDbHelper(RuntimeEnvironment.getApplication()).getUser().getPsicologico());

        ((Spinner) test.findViewById(QUESTIONS[21])).setSelection(2);
        test.findViewById(R.id.btnGuardar).performClick();
        waitFor(() -> test.findViewById(R.id.llA).getVisibility() == View.GONE);
        assertEquals("Resultado: APTO (21 de 22)", message(test).getText().toString());
        assertEquals(1, new CurabiturDbHelper(RuntimeEnvironment.getApplication()).getUser().getPsicologico());
    }

    @Test
    public void aTakenTestShowsOnlyItsMessage() throws Exception {
        signIn();
        TestActivity first = start(TestActivity.class);
        message(first);
        // Selection 2 on every question gives 0 of 22 below, a NO APTO result.
        for (int id : QUESTIONS) {
            ((Spinner) first.findViewById(id)).setSelection(2);
        }
        first.findViewById(R.id.btnGuardar).performClick();
        waitFor(() -> first.findViewById(R.id.llA).getVisibility() == View.GONE);

        // A new screen for the same user finds the test already taken and also hides llX and llY.
        TestActivity again = start(TestActivity.class);
        assertEquals("Resultado: NO APTO (0 de 22)", message(again).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.llX).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.llY).getVisibility());
    }
}
