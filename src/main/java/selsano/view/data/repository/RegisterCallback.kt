/*
 * Decides how a reply parsed as DataResponse<BaseResponse<Any>> is reported: through onSuccess,
 * onResultError or onError, with exactly one of them called per request.
 */
package selsano.view.data.repository

import selsano.view.data.model.response.BaseResponse
import selsano.view.data.model.response.ResponseStatus
import selsano.view.data.model.response.common.DataResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Separates two failure kinds. onError covers transport and HTTP errors, and onResultError covers
 * a 2xx reply whose status is not success.
 */
class RegisterCallback(
        val onError: (String?) -> Unit,
        val onSuccess: () -> Unit,
        val onResultError: (String?) -> Unit) : Callback<DataResponse<BaseResponse<Any>>> {

    override fun onResponse(call: Call<DataResponse<BaseResponse<Any>>>, response: Response<DataResponse<BaseResponse<Any>>>) {
        if (response.isSuccessful) {
            // Only data.status is inspected; BaseResponse.result is never read, so the Any payload
            // is never cast.
            val status = response.body()?.data?.status

            // A missing body or status also fails this check and goes to onResultError.
            if (status == ResponseStatus.success) {
                onSuccess()
            } else {
                // Always null, so the caller supplies its own message for a refused request.
                onResultError(null)
            }
        } else {
            // Receives the HTTP reason phrase, for example "Bad Request" for a 400 reply; the
            // error body is not read.
            onError(response.message())
        }
    }

    override fun onFailure(call: Call<DataResponse<BaseResponse<Any>>>, t: Throwable) {
        // Transport failures, such as no network or a body that cannot be parsed, land here;
        // localizedMessage may be null.
        onError(t.localizedMessage)
        t.printStackTrace()
    }
}
