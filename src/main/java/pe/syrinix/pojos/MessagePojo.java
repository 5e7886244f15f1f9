package pe.syrinix.pojos;

import pe.syrinix.models.Message;

/**
 * Reply carrying the message just sent.
 */
public class MessagePojo {
    private Message message;

    public Message getMessage() {
        return message;
    }
}
