/*
 * Submits and reads psico data for a user. psicoAdd posts 22 integer values, param1 to param22,
 * plus the user id. psicoResults fetches by user id. Both use the same TestPojo reply type.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.TestPojo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TestApi {

    /**
     * Every argument is a primitive int, so all 23 query parameters are always sent and none can
     * be omitted. The values are bound purely by position, so passing two values in the wrong
     * order swaps them with no error.
     */
    @POST("/api/psico/add")
    Call<TestPojo> psicoAdd(@Query("user_id") int user_id,
                             @Query("param1") int param1,
                             @Query("param2") int param2,
                             @Query("param3") int param3,
                             @Query("param4") int param4,
                             @Query("param5") int param5,
                             @Query("param6") int param6,
                             @Query("param7") int param7,
                             @Query("param8") int param8,
                             @Query("param9") int param9,
                             @Query("param10") int param10,
                             @Query("param11") int param11,
                             @Query("param12") int param12,
                             @Query("param13") int param13,
                             @Query("param14") int param14,
                             @Query("param15") int param15,
                             @Query("param16") int param16,
                             @Query("param17") int param17,
                             @Query("param18") int param18,
                             @Query("param19") int param19,
                             @Query("param20") int param20,
                             @Query("param21") int param21,
                             @Query("param22") int param22
    );

    /**
     * Only the user_id is sent.
     */
    @GET("/api/psico/results")
    Call<TestPojo> psicoResults(@Query("user_id") int user_id
    );
}
