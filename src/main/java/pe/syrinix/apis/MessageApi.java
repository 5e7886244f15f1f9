/*
 * Posts one chat message from a user to a student, sending both ids and the text as URL query
 * parameters.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.MessagePojo;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MessageApi {

    @POST("/api/messages/addSms")
    Call<MessagePojo> addChat (
            @Query("user_id") int user_id,
            @Query("student_id") int student_id,
            @Query("message") String message
    );

}
