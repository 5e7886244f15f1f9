package pe.syrinix.pojos;

import java.util.List;
import pe.syrinix.models.Education;

/**
 * Reply listing education entries: the tutor's, or the ones just deleted.
 */
public class ArrayEducationPojo {
    private List<Education> education;

    public List<Education> getEducation() {
        return education;
    }
}
