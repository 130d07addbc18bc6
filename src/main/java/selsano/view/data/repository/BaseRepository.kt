/*
 * Gives subclasses a factory for Retrofit callbacks that forward each outcome to a lambda.
 */
package selsano.view.data.repository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Base of the repositories.
 */
open class BaseRepository {

    /**
     * A Retrofit callback that hands a transport failure's message to onError and every response,
     * successful or not, to onSuccess (which checks isSuccessful itself).
     */
    fun <T> getSafeApiCallback(onError: (String?) -> Unit, onSuccess: (Response<T>) -> Unit): Callback<T> =
        object : Callback<T> {
            // The Response is passed on as it is; its body is null on HTTP errors.
            override fun onResponse(call: Call<T>, response: Response<T>) = onSuccess(response)

            override fun onFailure(call: Call<T>, t: Throwable) {
                // localizedMessage can be null, so onError takes String?. The trace is printed
                // after onError returns.
                onError(t.localizedMessage)
                t.printStackTrace()
            }
        }
}
