package pe.syrinix.pojos;

import pe.syrinix.models.Test;

/**
 * Reply of the psychological test endpoints.
 */
public class TestPojo {
    private Test test;

    public Test getTest() {
        return test;
    }
}
