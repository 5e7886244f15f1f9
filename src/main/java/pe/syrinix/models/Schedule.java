package pe.syrinix.models;

/**
 * One time range of a class: day_id 1 is Monday ... 7 is Sunday, start and end are "HH:mm".
 */
public class Schedule {
    private Integer day_id;
    private String start;
    private String end;

    public Integer getDay_id() { return day_id; }
    public String getStart() { return start; }
    public String getEnd() { return end; }
}
