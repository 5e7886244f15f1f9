package pe.syrinix.pojos;

import pe.syrinix.models.Person;

/**
 * Reply carrying the tutor's profile.
 */
public class PersonPojo {
    private Person person;

    public Person getPerson() {
        return person;
    }
}
