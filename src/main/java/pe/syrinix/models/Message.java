package pe.syrinix.models;

/**
 * One message of a chat, written by user_id.
 */
public class Message {
    private int user_id;
    private String message;

    public int getUser_id() { return user_id; }
    public String getMessage() { return message; }
}
