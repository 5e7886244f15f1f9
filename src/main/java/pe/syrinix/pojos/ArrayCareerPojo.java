/*
 * Wraps one list of Career entries; getCareer returns that list itself, not a copy.
 */
package pe.syrinix.pojos;

import java.util.List;
import pe.syrinix.models.Career;

/**
 * Reply listing careers.
 */
public class ArrayCareerPojo {
    private List<Career> career;

    public List<Career> getCareer() {
        return career;
    }
}
