/*
 * Lists places, and creates a place from a name and an active flag passed as query parameters.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.ArrayPlacePojo;
import pe.syrinix.pojos.ObjectPlacePojo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PlaceApi {

    @GET("/api/places")
    Call<ArrayPlacePojo> place(


    );

    /**
     * The instituton argument fills the place_name query value.
     */
    @POST("/api/places")
    Call<ObjectPlacePojo> addPlace(@Query("place_name") String instituton,
                                   @Query("active") int active
    );


}
