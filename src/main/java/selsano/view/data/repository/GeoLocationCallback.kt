/*
 * Turns a Retrofit callback for the geolocation lookup into an error lambda that takes a message
 * and a success lambda that takes the parsed body.
 */
package selsano.view.data.repository

import selsano.view.data.model.response.geo.location.GeoLocationResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GeoLocationCallback(private val onError: (String?) -> Unit, private val onSuccess: (response: GeoLocationResponse) -> Unit) : Callback<GeoLocationResponse> {
    override fun onFailure(call: Call<GeoLocationResponse>, t: Throwable) {
        onError(t.localizedMessage)
        t.printStackTrace()
    }

    override fun onResponse(call: Call<GeoLocationResponse>, response: Response<GeoLocationResponse>) {
        if (response.isSuccessful){
            // A 2xx response with a null body calls neither lambda, so the caller hears nothing
            // back.
            response.body()?.let {
                onSuccess(it)
            }
        }else {
            onError(response.message())
        }
    }
}
