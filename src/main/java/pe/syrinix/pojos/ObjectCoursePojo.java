package pe.syrinix.pojos;

import pe.syrinix.models.Course;

/**
 * Reply carrying one course.
 */
public class ObjectCoursePojo {
    private Course course;

    public Course getCourse() {
        return course;
    }
}
