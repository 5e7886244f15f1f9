package pe.syrinix.pojos;

import pe.syrinix.models.InformationBank;

/**
 * Reply carrying the tutor's bank account.
 */
public class ObjectInformationBankPojo {
    private InformationBank information_bank;

    public InformationBank getInformation_bank() {
        return information_bank;
    }
}
