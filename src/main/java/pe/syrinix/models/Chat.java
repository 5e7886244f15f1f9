package pe.syrinix.models;

import java.util.List;

/**
 * A conversation between the tutor and a student (user), oldest message first.
 */
public class Chat extends Model {
    private List<Message> messages;
    private User user;

    public Chat(int id, List<Message> messages, User user) {
        this.id = id;
        this.messages = messages;
        this.user = user;
    }

    public List<Message> getMessages() { return messages; }
    public User getUser() { return user; }
}
