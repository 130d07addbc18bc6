/*
 * Adapts a Retrofit callback for a logging POST, whose body wraps a boolean result, into three
 * plain lambdas. Transport failures and non-2xx responses go to onError with a message. A 2xx
 * response goes to onSuccess only when data.result is exactly true; otherwise it goes to
 * onResultMissing with null.
 */
package selsano.view.data.repository

import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.model.response.user.BooleanResultResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExitVideoLoggerCallback(private val onError: (String?) -> Unit,
                              private val onSuccess: () -> Unit,
                              private val onResultMissing: (String?) -> Unit): Callback<DataResponse<BooleanResultResponse>> {
    override fun onFailure(call: Call<DataResponse<BooleanResultResponse>>, t: Throwable) {
        val errorMessage = t.localizedMessage
        onError(errorMessage)
        t.printStackTrace()
    }

    override fun onResponse(call: Call<DataResponse<BooleanResultResponse>>, response: Response<DataResponse<BooleanResultResponse>>) {
        if (response.isSuccessful){
            val resultResponse = response.body()?.data?.result
            // Anything but an explicit true result counts as an error without a message
            if (resultResponse==true) {
                onSuccess()
            }else {
                onResultMissing(null)
            }
        }else {
            // response.message() is the HTTP reason phrase, which can be empty, so the text passed
            // to onError may be blank.
            onError(response.message())
        }
    }
}
