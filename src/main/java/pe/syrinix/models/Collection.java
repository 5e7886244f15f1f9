/*
 * Holds one payment as read-only data: the constructor fills every field and each getter returns
 * its field unchanged, with no setters. Through Model, two payments are equal when their ids
 * match, whatever else they hold.
 */
package pe.syrinix.models;

import java.util.List;

/**
 * A payment a student made for a class; amount is a decimal string such as "100.00".
 */
public class Collection extends Model {
    private String description;
    private String amount;
    private String igv;
    private String payment_type;
    private Clase clase;
    private String card;
    /**
     * One entry per hour of class the payment covers, so the list's size is the number of hours
     * paid for.
     */
    private List<ClassCycle> class_cycle;
    private String state;
    private boolean active;

    /**
     * Keeps the given list and Clase themselves, not copies, so later changes to them show through
     * getClass_cycle and getClase.
     */
    public Collection(int id, String description, String amount, String igv, String payment_type, Clase clase,
                      String card, List<ClassCycle> class_cycle, String state, boolean active) {
        this.id = id;
        this.description = description;
        this.amount = amount;
        this.igv = igv;
        this.payment_type = payment_type;
        this.clase = clase;
        this.card = card;
        this.class_cycle = class_cycle;
        this.state = state;
        this.active = active;
    }

    public String getDescription() { return description; }
    public String getAmount() { return amount; }
    public String getIgv() { return igv; }
    public String getPayment_type() { return payment_type; }
    public Clase getClase() { return clase; }
    public String getCard() { return card; }
    public List<ClassCycle> getClass_cycle() { return class_cycle; }
    public String getState() { return state; }
    public boolean isActive() { return active; }
}
