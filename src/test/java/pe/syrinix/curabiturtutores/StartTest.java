package pe.syrinix.curabiturtutores;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends HostTest {

    @Test
    public void withoutSessionHomeOpensLogin() {
        HomeActivity home = start(HomeActivity.class);
        assertEquals(LoginActivity.class.getName(), nextScreen(home));
    }
}
