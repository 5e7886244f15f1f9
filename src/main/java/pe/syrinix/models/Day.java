package pe.syrinix.models;

/**
 * A month (id 1 to 12) or a year (id = the year) offered in the report spinners.
 */
public class Day extends Model {
    private String name;

    public Day(int id, String name) {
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
