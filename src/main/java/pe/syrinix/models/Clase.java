package pe.syrinix.models;

import java.util.List;

/**
 * A class the tutor offers: a course at an amount, of a type (PRESENCIAL, VIRTUAL), on the days
 * and times of horaries.
 */
public class Clase extends Model {
    private String course_value;
    private int user_id;
    private boolean active;
    private String coin;
    private Course course;
    private List<Schedule> horaries;
    private String type;

    public Clase(int id, String course_value, int user_id, boolean active, String coin, Course course,
                 List<Schedule> horaries, String type) {
        this.id = id;
        this.course_value = course_value;
        this.user_id = user_id;
        this.active = active;
        this.coin = coin;
        this.course = course;
        this.horaries = horaries;
        this.type = type;
    }

    public String getCourse_value() { return course_value; }
    public int getUser_id() { return user_id; }
    public boolean isActive() { return active; }
    public String getCoin() { return coin; }
    public Course getCourse() { return course; }
    public List<Schedule> getHoraries() { return horaries; }
    public String getType() { return type; }
}
