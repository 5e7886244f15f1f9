package pe.syrinix.models;

/**
 * A bank a tutor's account can belong to.
 */
public class Bank extends Model {
    private String bank_name;

    public Bank(int id, String bank_name) {
        this.id = id;
        this.bank_name = bank_name;
    }

    /**
     * The text a spinner shows for this entry.
     */
    @Override
    public String toString() {
        return bank_name;
    }
}
