/*
 * Fetches the teacher message thread for a user, sending the user id as a query parameter.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.ChatPojo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ChatApi {

    @GET("/api/messages/teacher")
    Call<ChatPojo> getChat (@Query("user_id") int user_id
    );

}
