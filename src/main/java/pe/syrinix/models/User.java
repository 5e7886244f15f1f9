/*
 * Mutable account record; each field starts at its Java default (0, false or null) until a setter
 * or a reply fills it. It does not extend Model, so equality is object identity rather than id,
 * and two objects with the same id are not equal.
 */
package pe.syrinix.models;

/**
 * The signed-in tutor's account, as the API sends it and as the local session stores it.
 * identity, documents and psicologico are 1 once the DNI check, the title document and the
 * psychological test are done, 0 while they are missing.
 */
public class User {
    private int id;
    private String full_name;
    private String email;
    private String profile;
    private String facebook_id;
    private String customer_id;
    private String token;
    private boolean allowed_class;
    private boolean active;
    /**
     * These three are held as ints: a step counts as done only at 1, and a fresh object holds 0,
     * meaning missing, so all three read as pending until set.
     */
    private int identity;
    private int documents;
    private int psicologico;
    /**
     * Has a getter but no setter, so no method here changes it; it keeps 0 unless filled when a
     * reply is read.
     */
    private int tyc;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getFull_name() { return full_name; }
    public void setFull_name(String full_name) { this.full_name = full_name; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getProfile() { return profile; }
    public void setProfile(String profile) { this.profile = profile; }
    public String getFacebook_id() { return facebook_id; }
    public void setFacebook_id(String facebook_id) { this.facebook_id = facebook_id; }
    public String getCustomer_id() { return customer_id; }
    public void setCustomer_id(String customer_id) { this.customer_id = customer_id; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public boolean isAllowed_class() { return allowed_class; }
    public void setAllowed_class(boolean allowed_class) { this.allowed_class = allowed_class; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public int getIdentity() { return identity; }
    public void setIdentity(int identity) { this.identity = identity; }
    public int getDocuments() { return documents; }
    public void setDocuments(int documents) { this.documents = documents; }
    public int getPsicologico() { return psicologico; }
    public void setPsicologico(int psicologico) { this.psicologico = psicologico; }
    public int getTyc() { return tyc; }
}
