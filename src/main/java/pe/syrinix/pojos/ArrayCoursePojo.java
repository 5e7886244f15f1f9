/*
 * Wraps one list of Course entries; getCourse returns that list itself, not a copy.
 */
package pe.syrinix.pojos;

import java.util.List;
import pe.syrinix.models.Course;

/**
 * Reply listing courses.
 */
public class ArrayCoursePojo {
    private List<Course> course;

    public List<Course> getCourse() {
        return course;
    }
}
