/*
 * Sends a forgot-password request with Retrofit's asynchronous enqueue. It returns a per-call
 * LiveData that receives true only when the reply's status is success. Every other outcome posts
 * to errorMessage instead.
 */
package selsano.view.ui.onboarding.forgotpassword.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.request.user.ForgotPasswordRequest
import selsano.view.data.model.response.BaseResponse
import selsano.view.data.model.response.ResponseStatus
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.remote.rest.SelsaNoRestApiManager
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordViewModel(application: Application) : AndroidViewModel(application) {

  private val userRepository = UserRepository.newInstance(application)

  val errorMessage = SingleLiveEvent<String>()

  fun forgotPassword(emailAddress: String): LiveData<Boolean> {
    val liveData = MutableLiveData<Boolean>()
    SelsaNoRestApiManager.restApiService.forgotPassword(ForgotPasswordRequest(emailAddress))
        .enqueue(object : Callback<DataResponse<BaseResponse<Any>>> {
          override fun onFailure(call: Call<DataResponse<BaseResponse<Any>>>, t: Throwable) {
            // Network or conversion failures forward the throwable's localized message, which may
            // be null.
            errorMessage.postValue(t.localizedMessage)
            t.printStackTrace()
          }

          override fun onResponse(call: Call<DataResponse<BaseResponse<Any>>>,
              response: Response<DataResponse<BaseResponse<Any>>>) {
            if (response.isSuccessful) {
              // A 2xx reply still fails if the body, its data or its status is missing or not
              // success. Those cases post a null error message.
              if (response.body()?.data?.status == ResponseStatus.success) {
                liveData.postValue(true)
              } else {
                errorMessage.postValue(null)
              }
            } else {
              // A non-2xx reply forwards the HTTP status message from the response.
              errorMessage.postValue(response.message())
            }
          }
        })
    // Returned before the request finishes, and it never receives false. Failure is signalled only
    // through errorMessage.
    return liveData
  }
}
