/*
 * Builds, on first request, one Retrofit client aimed at the media host with Gson decoding, and
 * caches the DuhnetRestApiService made from it so that the getter and the property hand every
 * caller the same instance.
 */
package selsano.view.data.remote.rest

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object DuhnetRestApiManager {

    /**
     * Stays null until the first getRestApiService() call fills it.
     */
    private var service: DuhnetRestApiService? = null

    private fun getClient(): Retrofit {
        val okHttpClient =
            OkHttpClient.Builder().addInterceptor(
                HttpLoggingInterceptor().apply {
                    // NONE keeps the interceptor in the chain while it logs nothing.
                    level = HttpLoggingInterceptor.Level.NONE
                }
            ).build()

        return Retrofit.Builder()
            .baseUrl("https://media.example")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /** The same service as getRestApiService(), for callers that read it as a property. */
    @get:JvmName("restApiServiceProperty")
    val restApiService: DuhnetRestApiService get() = getRestApiService()

    fun getRestApiService(): DuhnetRestApiService {
        if (service == null) {
            service = getClient().create(DuhnetRestApiService::class.java)
        }

        return service!!
    }
}
