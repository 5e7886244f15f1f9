package pe.syrinix.pojos;

import java.util.List;
import pe.syrinix.models.Experience;

/**
 * Reply listing work experience entries: the tutor's, or the ones just deleted.
 */
public class ArrayExperiencePojo {
    private List<Experience> experience;

    public List<Experience> getExperience() {
        return experience;
    }
}
