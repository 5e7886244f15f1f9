package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends HostTest {

    @Test
    public void withoutSessionHomeOpensLogin() {
        HomeActivity home = start(HomeActivity.class);
        assertEquals(LoginActivity.class.getName(), nextScreen(home));
        // Nothing of the missing session is shown on the way.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
