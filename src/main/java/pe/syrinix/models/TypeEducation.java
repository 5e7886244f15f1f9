package pe.syrinix.models;

/**
 * An education level.
 */
public class TypeEducation extends Model {
    private String type;

    public TypeEducation(int id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The text a spinner shows for this entry.
     */
    @Override
    public String toString() {
        return type;
    }
}
