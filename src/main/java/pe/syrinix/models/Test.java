package pe.syrinix.models;

/**
 * The psychological test's state: status 3 while the tutor has not taken it, with the server's
 * message.
 */
public class Test {
    private int status;
    private String message;

    public int getStatus() { return status; }
    public String getMessage() { return message; }
}
