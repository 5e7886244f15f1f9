package pe.syrinix.pojos;

import pe.syrinix.models.Experience;

/**
 * Reply carrying one work experience entry.
 */
public class ObjectExperiencePojo {
    private Experience experience;

    public Experience getExperience() {
        return experience;
    }
}
