package pe.syrinix.models;

/**
 * A career that an education or work experience entry refers to.
 */
public class Career extends Model {
    private String career_name;

    public Career(int id, String career_name) {
        this.id = id;
        this.career_name = career_name;
    }

    public String getCareer_name() {
        return career_name;
    }

    /**
     * The text a spinner shows for this entry.
     */
    @Override
    public String toString() {
        return career_name;
    }
}
