/*
 * Exercises the login screen against the test API server. A good sign-in stores the user and
 * person and opens home, while empty fields and a wrong password are refused with no session
 * stored. Password recovery echoes the server's message, and the registration dialog links to the
 * terms and saves only once both passwords match. Each check reads the store through a new
 * CurabiturDbHelper and waits on the main looper for the server's answers.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.syrinix.database.CurabiturDbHelper;

public class LoginTest extends HostTest {

    /**
     * Fills both fields of the given screen; an empty string leaves a field blank, as the refusal
     * cases need.
     */
    private static void type(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
    }

    /**
     * A new helper on each call, so each read shows what the screen has stored by then.
     */
    private static CurabiturDbHelper db() {
        return new CurabiturDbHelper(RuntimeEnvironment.getApplication());
    }

    @Test
    public void signInStoresTheSessionAndOpensHomeWithTheTutorsName() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        type(login, EMAIL, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        // The screen finishes after it opens home, so waiting on isFinishing means the answer has
        // been handled and the rows written.
        waitFor(() -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextScreen(login));
        assertEquals("Lucía Ramos", db().getUser().getFull_name());
        assertEquals("45678912", db().getPerson().getDocument());
        // The stored flags read back as they were given.
        assertTrue(db().getUser().isAllowed_class());
        assertTrue(db().getUser().isActive());
        assertTrue(db().getPerson().isActive());

        // A new home screen reads the stored user, and its drawer header shows the name from it.
        HomeActivity home = start(HomeActivity.class);
        TextView name = home.<android.support.design.widget.NavigationView>findViewById(R.id.navigation_view)
                .getHeaderView(0).findViewById(R.id.lblName);
        assertEquals("Lucía Ramos", name.getText().toString());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, EMAIL, "");
        login.findViewById(R.id.btnLogin).performClick();
        // Refused before any request: the toast is there with no wait, unlike the wrong-password
        // case below.
        assertEquals("Ingrese su correo y su contraseña", ShadowToast.getTextOfLatestToast());

        type(login, EMAIL, "otra-clave");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "Correo o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused sign-in no user row exists.
        assertFalse(db().issetUser());
    }

    @Test
    public void recoverShowsTheServersMessage() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.btnRecuperar).performClick();
        // With both fields empty, recovery is refused at once; only the email is required, since
        // the next step leaves the password blank.
        assertEquals("Ingrese su correo", ShadowToast.getTextOfLatestToast());

        type(login, EMAIL, "");
        login.findViewById(R.id.btnRecuperar).performClick();
        waitFor(() -> ("Le enviamos a " + EMAIL + " un enlace para cambiar su contraseña").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerStoresTheNewTutorAndOffersTheTerms() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.btnRegistrar).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        // The terms and privacy buttons sit in the dialog, but their intents are started from the
        // login activity, so nextScreen reads them from login.
        form.findViewById(R.id.btnTyC).performClick();
        assertEquals(visorTyC.class.getName(), nextScreen(login));
        form.findViewById(R.id.btnPrivacidad).performClick();
        assertEquals(visorPrivacidad.class.getName(), nextScreen(login));

        int[] fields = {R.id.txtFirstName, R.id.txtLastName, R.id.txtPhone, R.id.txtAddress, R.id.txtCity,
                R.id.txtEmail, R.id.txtPassword, R.id.txtConfirm};
        String[] values = {"Marco", "Paz", "912345678", "Jr. Lima 45", "Lima", "marco@curabitur.test", "nueva123", "nueva124"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(R.id.btnGuardar).performClick();
        // The confirmation differs from the password only in its last character, so saving is
        // refused with this toast and the form stays open for the retry.
        waitFor(() -> "Las contraseñas no coinciden".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) form.findViewById(R.id.txtConfirm)).setText("nueva123");
        form.findViewById(R.id.btnGuardar).performClick();
        // Registration ends like sign-in: login finishes, home opens, and the new user and person
        // are stored.
        waitFor(() -> login.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextScreen(login));
        assertEquals("Marco Paz", db().getUser().getFull_name());
        assertEquals("Jr. Lima 45", db().getPerson().getUser_address());
    }
}
