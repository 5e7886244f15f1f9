package pe.syrinix.models;

/**
 * A course a tutor can teach, with the name of its category.
 */
public class Course extends Model {
    private String course_name;
    private String category_name;

    public String getCategory_name() {
        return category_name;
    }

    public Course(int id, String course_name) {
        this.id = id;
        this.course_name = course_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    /**
     * The text a spinner shows for this entry.
     */
    @Override
    public String toString() {
        return course_name;
    }
}
