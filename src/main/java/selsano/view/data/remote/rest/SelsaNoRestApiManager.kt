/*
 * Supplies the SelsaNoRestApiService: the first request builds a Gson-backed Retrofit client over
 * the base URL held in Def and creates the service, and each later request returns that cached
 * object.
 */
package selsano.view.data.remote.rest

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import selsano.view.data.remote.Def

object SelsaNoRestApiManager {

    private var service: SelsaNoRestApiService? = null

    private fun getClient(): Retrofit {
        val okHttpClient =
            OkHttpClient.Builder().addInterceptor(
                HttpLoggingInterceptor().apply {
                    // Logging stays off, as level NONE records nothing.
                    level = HttpLoggingInterceptor.Level.NONE
                }
            ).build()

        // The relative paths in SelsaNoRestApiService resolve against this Def constant.
        return Retrofit.Builder()
            .baseUrl(Def.SELSANO_REST_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /** The same service as getRestApiService(), for callers that read it as a property. */
    @get:JvmName("restApiServiceProperty")
    val restApiService: SelsaNoRestApiService get() = getRestApiService()

    fun getRestApiService(): SelsaNoRestApiService {
        if (service == null) {
            service = getClient().create(SelsaNoRestApiService::class.java)
        }

        return service!!
    }
}
