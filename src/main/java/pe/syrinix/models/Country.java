package pe.syrinix.models;

/**
 * A country of an education entry.
 */
public class Country extends Model {
    private String name;

    public Country(int id, String name) {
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
