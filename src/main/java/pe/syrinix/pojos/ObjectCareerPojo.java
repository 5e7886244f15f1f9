package pe.syrinix.pojos;

import pe.syrinix.models.Career;

/**
 * Reply carrying one career.
 */
public class ObjectCareerPojo {
    private Career career;

    public Career getCareer() {
        return career;
    }
}
