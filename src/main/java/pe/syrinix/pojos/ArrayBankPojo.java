/*
 * Wraps one list of Bank entries; getBank returns that list itself, not a copy.
 */
package pe.syrinix.pojos;

import java.util.List;
import pe.syrinix.models.Bank;

/**
 * Reply listing the banks.
 */
public class ArrayBankPojo {
    private List<Bank> bank;

    public List<Bank> getBank() {
        return bank;
    }
}
