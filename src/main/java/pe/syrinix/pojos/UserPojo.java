package pe.syrinix.pojos;

import pe.syrinix.models.Person;
import pe.syrinix.models.User;

/**
 * Reply of the auth endpoints: the account and profile after signing in or registering, or the
 * message of a password recovery.
 */
public class UserPojo {
    private User user;
    private Person person;
    private String message;

    public User getUser() {
        return user;
    }

    public Person getPerson() {
        return person;
    }

    public String getMessage() {
        return message;
    }
}
