/*
 * Routes the reply of an account request, parsed as DataResponse<BaseResponse<Any>>, to exactly
 * one of three callbacks. The choice depends first on the HTTP outcome and then on the status
 * inside the body.
 */
package selsano.view.data.repository

import selsano.view.data.model.response.BaseResponse
import selsano.view.data.model.response.ResponseStatus
import selsano.view.data.model.response.common.DataResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Same three-way split as RegisterCallback. Transport and HTTP errors go to onError, and a
 * non-success status goes to onResultError.
 */
class ForgotPasswordCallback(
        val onError: (String?) -> Unit,
        val onSuccess: () -> Unit,
        val onResultError: (String?) -> Unit) : Callback<DataResponse<BaseResponse<Any>>> {

    override fun onResponse(call: Call<DataResponse<BaseResponse<Any>>>, response: Response<DataResponse<BaseResponse<Any>>>) {
        // isSuccessful holds for codes 200 to 299. For example, a 200 reply with status error goes
        // to onResultError, and a 500 reply goes to onError.
        if (response.isSuccessful) {
            val status = response.body()?.data?.status

            // A missing body or status also fails this check.
            if (status == ResponseStatus.success) {
                onSuccess()
            } else {
                // Always null, so the caller supplies the text for a refused request.
                onResultError(null)
            }
        } else {
            // message() is the HTTP reason phrase, for example "Internal Server Error", not text
            // from the body.
            onError(response.message())
        }
    }

    override fun onFailure(call: Call<DataResponse<BaseResponse<Any>>>, t: Throwable) {
        onError(t.localizedMessage)
        t.printStackTrace()
    }
}
