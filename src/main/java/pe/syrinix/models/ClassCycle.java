package pe.syrinix.models;

/**
 * One hour of class that a payment covers, reserved for date_reserved ("yyyy-MM-dd HH:mm:ss").
 */
public class ClassCycle {
    private String date_reserved;

    public String getDate_reserved() { return date_reserved; }
}
