package pe.syrinix.pojos;

import java.util.List;
import pe.syrinix.models.Chat;

/**
 * Reply listing the tutor's chats.
 */
public class ChatPojo {
    private List<Chat> chats;

    public List<Chat> getChats() {
        return chats;
    }
}
