package pe.syrinix.utils;

import java.util.ArrayList;

import pe.syrinix.models.Chat;
import pe.syrinix.models.Clase;
import pe.syrinix.models.Education;

/**
 * Lists shared between a list screen and the screen it opens, which receives a position in them.
 */
public class Constants {
    public static final ArrayList<Chat> CHATLIST = new ArrayList<>();
    public static final ArrayList<Clase> COURSES = new ArrayList<>();
    public static final ArrayList<Education> EDUCATIONS = new ArrayList<>();
}
