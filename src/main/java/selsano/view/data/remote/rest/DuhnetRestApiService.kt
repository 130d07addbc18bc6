/*
 * Declares a Retrofit endpoint; the returned Call sends nothing until it is executed or enqueued.
 */
package selsano.view.data.remote.rest

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import selsano.view.data.model.response.ForceUpdate

/**
 * The media service (https://media.example): whether the app's version must or may be updated.
 */
interface DuhnetRestApiService {
    /**
     * version is sent as a query parameter.
     */
    @GET("api/forceupdate")
    fun getNeedForceUpdate(@Query("version") version: String): Call<ForceUpdate>
}
