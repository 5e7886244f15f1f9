package pe.syrinix.models;

import java.util.List;

/**
 * A class as the edit form loads it: its amount and its time ranges.
 */
public class ClaseEdit {
    private String course_value;
    private List<Schedule> schedule;

    public String getCourse_value() { return course_value; }
    public List<Schedule> getSchedule() { return schedule; }
}
