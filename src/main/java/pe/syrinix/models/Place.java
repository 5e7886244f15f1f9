package pe.syrinix.models;

/**
 * A place of study or work.
 */
public class Place extends Model {
    private String place_name;

    public Place(int id, String place_name) {
        this.id = id;
        this.place_name = place_name;
    }

    public String getPlace_name() {
        return place_name;
    }

    /**
     * The text a spinner shows for this entry.
     */
    @Override
    public String toString() {
        return place_name;
    }
}
