/*
 * Wraps the bank-information endpoints: create, fetch by id, update, and list the available banks.
 * Create and update take the same five values as query parameters. Update also puts the record id
 * in the path.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.ArrayBankPojo;
import pe.syrinix.pojos.ObjectInformationBankPojo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BankApi {

    /**
     * As ints, bank_id, user_id and active are always sent, while a null String is left out of the
     * URL.
     */
    @POST("/api/info-banks")
    Call<ObjectInformationBankPojo> createbank(@Query("number_bank") String number_bank,
                                               @Query("cci_bank") String cci_bank,
                                               @Query("bank_id") int bank_id,
                                               @Query("user_id") int user_id,
                                               @Query("active")int active
    );

    /**
     * The id fills the path segment, so 7 gives /api/info-banks/7.
     */
    @GET("/api/info-banks/{id}")
    Call<ObjectInformationBankPojo> listBank(@Path("id") int id
    );

    /**
     * Takes no parameters and returns the ArrayBankPojo wrapper.
     */
    @GET("/api/banks")
    Call<ArrayBankPojo> getBanks(
    );

    @PUT("/api/info-banks/{id}")
    Call<ObjectInformationBankPojo> updateBank(@Path("id") int id,
                                               @Query("number_bank") String number_bank,
                                               @Query("cci_bank") String cci_bank,
                                               @Query("bank_id") int bank_id,
                                               @Query("user_id") int user_id,
                                               @Query("active")int active
    );
}
