/*
 * Adapts a Retrofit geo-location request to two lambdas: failures and unsuccessful responses go
 * straight to onError, while a successful body reaches onSuccess on the main thread.
 */
package selsano.view.data.repository

import android.os.Handler
import android.os.Looper
import selsano.view.data.model.response.geo.location.GeoLocationResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TvGuideGeoLocationCallback(
    private val onError: (String) -> Unit,
    private val onSuccess: (GeoLocationResponse) -> Unit
) : Callback<GeoLocationResponse> {


    override fun onFailure(call: Call<GeoLocationResponse>, t: Throwable) {
        onError.invoke(t.localizedMessage)
        t.printStackTrace()
    }

    override fun onResponse(
        call: Call<GeoLocationResponse>,
        response: Response<GeoLocationResponse>
    ) {
        if (response.isSuccessful) {
            val responseModel = response.body()
            // Only the success path is posted to the main looper, and a successful response with a
            // null body reaches neither callback.
            Handler(Looper.getMainLooper()).post {
                responseModel?.let { onSuccess.invoke(it) }
            }
        } else {
            onError.invoke(response.message())
        }
    }
}
