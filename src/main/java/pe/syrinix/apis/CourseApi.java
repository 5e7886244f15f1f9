/*
 * Covers the course catalogue and per-user schedule endpoints. It lists and creates courses,
 * creates, reads, lists and deletes schedule entries, and has an update call. Every method returns
 * an unexecuted Call.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.ArrayClasePojo;
import pe.syrinix.pojos.ArrayCoursePojo;
import pe.syrinix.pojos.ObjectClaseEditPojo;
import pe.syrinix.pojos.ObjectClasePojo;
import pe.syrinix.pojos.ObjectCoursePojo;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CourseApi {


    @GET("/api/courses")
    Call<ArrayCoursePojo> listCourses(
    );

    /**
     * Creates a schedule entry with every value in the query string, including the price and times
     * as Strings. The int values are always present. The coinId argument maps to the query name
     * coin_id.
     */
    @POST ("/api/schedules")
    Call<ObjectClasePojo> addCourse(@Query("course_id") int course_id,
                                    @Query("course_day") String course_day,
                                    @Query("course_value") String course_value,
                                    @Query("coin_id") int coinId,
                                    @Query("user_id") int user_id,
                                    @Query("start") String start,
                                    @Query("end") String end,
                                    @Query("type_class") String type_class,
                                    @Query("active") int active
    );

    @POST ("/api/courses")
    Call<ObjectCoursePojo> addCourses(@Query("course_name") String course_name,
                                      @Query("course_id") int course_id,
                                      @Query("category_id") int category_id,
                                      @Query("active") int active
    );

    /**
     * Sends the id as a query parameter, not in the path.
     */
    @GET("/api/schedules")
    Call<ArrayClasePojo> listCourse(@Query("id") int id
    );

    @GET("/api/schedules/{id}")
    Call<ObjectClaseEditPojo> getSchedule(@Path("id") int id
    );

    /**
     * Posts to /api/update-courses rather than to a schedules path, and sends the entry id as a
     * query parameter.
     */
    @POST("/api/update-courses")
    Call<ObjectCoursePojo> updateCourse(
            @Query("id") int id,
            @Query("course_name") String course_name,
            @Query("course_value") String course_value,
            @Query("user_id") int user_id,
            @Query("course_day") String course_day,
            @Query("start") String start,
            @Query("end") String end);

    /**
     * The ids value is one String passed through unchanged, so several ids must already be joined
     * into it by the caller.
     */
    @DELETE("/api/schedules/delete")
    Call<ArrayClasePojo> deleteCourse(@Query("ids") String ids,
                                      @Query("user_id") int user_id
    );


}
