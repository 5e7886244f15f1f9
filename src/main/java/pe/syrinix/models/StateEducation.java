package pe.syrinix.models;

/**
 * The state of an education entry (in progress, graduated...).
 */
public class StateEducation extends Model {
    private String state;

    public StateEducation(int id, String state) {
        this.id = id;
        this.state = state;
    }

    public String getState() {
        return state;
    }

    /**
     * The text a spinner shows for this entry.
     */
    @Override
    public String toString() {
        return state;
    }
}
