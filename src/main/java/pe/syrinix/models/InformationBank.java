/*
 * Holds the tutor's account numbers read-only, with no constructor or setters; equality compares
 * only the Model id.
 */
package pe.syrinix.models;

/**
 * The tutor's bank account.
 */
public class InformationBank extends Model {
    private String number_bank;
    private String cci_bank;
    private int bank_id;

    public String getNumber_bank() { return number_bank; }
    public String getCci_bank() { return cci_bank; }
    public int getBank_id() { return bank_id; }
}
