/*
 * Checks the settings screen. The DNI and title photos, each taken through the camera intent,
 * update their status text and set the user's identity and documents values, which removes those
 * lines from home's pending dialog. The profile form saves a new phone, and a new photo is
 * uploaded and then served by the API host.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;
import android.widget.TextView;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pe.syrinix.database.CurabiturDbHelper;

public class SettingsTest extends HostTest {

    static CurabiturDbHelper db() {
        return new CurabiturDbHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits until the view with that id shows exactly the text; both the status lines and the form
     * fields are filled after the screen's requests.
     */
    private static void shows(SettingsActivity settings, int id, final String text) throws Exception {
        final TextView view = settings.findViewById(id);
        waitFor(() -> text.equals(view.getText().toString()));
    }

    @Test
    public void dniAndTitlePhotosCompleteTheirChecks() throws Exception {
        signIn();
        SettingsActivity settings = start(SettingsActivity.class);
        shows(settings, R.id.tvIdentity, "Falta la foto de su DNI");
        shows(settings, R.id.tvDocument, "Falta la foto de su título");

        settings.findViewById(R.id.btnIdentity).performClick();
        // takePhoto answers the camera request the button just made with an 8x8 bitmap.
        takePhoto(settings);
        shows(settings, R.id.tvIdentity, "Recibimos la foto de su DNI");
        assertEquals(1, db().getUser().getIdentity());
        settings.findViewById(R.id.btnDocument).performClick();
        takePhoto(settings);
        shows(settings, R.id.tvDocument, "Recibimos la foto de su título");
        assertEquals(1, db().getUser().getDocuments());

        start(HomeActivity.class);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // After both photos only the psychological test is still pending, against the three lines
        // home shows at first.
        assertEquals("- Debe realizar su Test Psicológico\n*Debes actualizar tus datos para continuar", message.getText().toString());
    }

    @Test
    public void profileIsShownSavedAndGetsANewPhoto() throws Exception {
        signIn();
        SettingsActivity settings = start(SettingsActivity.class);
        shows(settings, R.id.txtFirstName, "Lucía");
        assertEquals(EMAIL, ((EditText) settings.findViewById(R.id.txtEmail)).getText().toString());
        ((EditText) settings.findViewById(R.id.txtPhone)).setText("999888777");
        settings.findViewById(R.id.btnSaveProfile).performClick();
        waitFor(() -> "Se actualizaron sus datos".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("999888777", db().getPerson().getPhone());

        settings.findViewById(R.id.btnPhoto).performClick();
        takePhoto(settings);
        waitFor(() -> "Foto actualizada".equals(ShadowToast.getTextOfLatestToast()));
        String photo = db().getPerson().getUrl_photo();
        // Once the upload is saved, the stored photo path differs from the seeded one.
        assertNotEquals("uploads/tutor.png", photo);
        // Fetching the new path from the host's base URL checks that the uploaded file is stored
        // and served.
        int served = new OkHttpClient().newCall(new Request.Builder()
                .url(RuntimeEnvironment.getApplication().getString(R.string.host) + photo).build()).execute().code();
        assertEquals(200, served);
    }
}
