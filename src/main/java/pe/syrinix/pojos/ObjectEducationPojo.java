package pe.syrinix.pojos;

import pe.syrinix.models.Education;

/**
 * Reply carrying one education entry.
 */
public class ObjectEducationPojo {
    private Education education;

    public Education getEducation() {
        return education;
    }
}
