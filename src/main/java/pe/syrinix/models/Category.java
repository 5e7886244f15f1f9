package pe.syrinix.models;

/**
 * A course category (level) offered in the add-course dialog.
 */
public class Category extends Model {
    private String name;

    public Category(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The text a spinner shows for this entry.
     */
    @Override
    public String toString() {
        return name;
    }
}
