/*
 * Declares a Retrofit endpoint that takes no arguments; nothing is sent until the Call is executed
 * or enqueued.
 */
package selsano.view.data.remote.rest

import retrofit2.Call
import retrofit2.http.GET
import selsano.view.data.model.response.geo.location.GeoLocationResponse

/**
 * The geolocation service (https://location.example/): the country of the caller.
 */
interface GeoLocationService {
    @GET("geolocation")
    fun getGeoLocationInfo(): Call<GeoLocationResponse>
}
