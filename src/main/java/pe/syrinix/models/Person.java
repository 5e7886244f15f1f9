/*
 * Mutable holder of the tutor's profile: every field has a getter and a setter that stores any
 * value, null included, without checks. It does not extend Model and defines no equals or
 * hashCode, so two Person objects are equal only when they are the same instance, even if their
 * ids match.
 */
package pe.syrinix.models;

/**
 * The tutor's personal data (the profile). url_photo is a path on the API host.
 */
public class Person {
    private int id;
    private String first_name;
    private String last_name;
    private String document;
    private String phone;
    private String gender;
    private String birthday;
    private String user_address;
    private String ubigeo_id;
    private String specialties;
    /**
     * Only a path: it must be joined to the API host before an image can be loaded from it.
     */
    private String url_photo;
    /**
     * A String here while User.getId returns an int, so matching a profile to its account needs a
     * conversion such as String.valueOf.
     */
    private String user_id;
    private boolean active;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getFirst_name() { return first_name; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }
    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public String getDocument() { return document; }
    public void setDocument(String document) { this.document = document; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getUser_address() { return user_address; }
    public void setUser_address(String user_address) { this.user_address = user_address; }
    public String getUbigeo_id() { return ubigeo_id; }
    public void setUbigeo_id(String ubigeo_id) { this.ubigeo_id = ubigeo_id; }
    public String getSpecialties() { return specialties; }
    public void setSpecialties(String specialties) { this.specialties = specialties; }
    public String getUrl_photo() { return url_photo; }
    public void setUrl_photo(String url_photo) { this.url_photo = url_photo; }
    public String getUser_id() { return user_id; }
    public void setUser_id(String user_id) { this.user_id = user_id; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
}
