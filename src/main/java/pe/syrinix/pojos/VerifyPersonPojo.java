package pe.syrinix.pojos;

/**
 * State of a check (DNI or title document): state 1 once its photo was received, 0 before; the
 * server's message says which.
 */
public class VerifyPersonPojo {
    private int state;
    private String message;

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }
}
