/*
 * Drives the help screen as a signed-in tutor and checks where each of its three buttons leads:
 * the terms and privacy viewers by class name, and the help page as a WebViewActivity whose "URL"
 * extra carries url_help.
 */
package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class HelpTest extends HostTest {

    @Test
    public void opensTheTermsThePrivacyPolicyAndTheHelpPage() throws Exception {
        signIn();
        HelpActivity help = start(HelpActivity.class);
        help.findViewById(R.id.btnTyC).performClick();
        assertEquals(visorTyC.class.getName(), nextScreen(help));
        help.findViewById(R.id.btnPrivacidad).performClick();
        assertEquals(visorPrivacidad.class.getName(), nextScreen(help));
        help.findViewById(R.id.btnAyuda).performClick();
        Intent page = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(help.getString(R.string.url_help), page.getStringExtra("URL"));
        // Starting the web view with the captured intent checks that it opens with that extra
        // without failing.
        start(WebViewActivity.class, page);
    }
}
