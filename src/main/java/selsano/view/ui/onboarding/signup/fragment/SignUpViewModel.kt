/*
 * Sends sign-up requests and loads the membership agreement text for the sign-up screen. Each call
 * returns a new LiveData that receives a value only on success, while every failure goes to the
 * single shared errorMessage event that the fragment observes.
 */
package selsano.view.ui.onboarding.signup.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.request.user.RegisterRequest
import selsano.view.data.model.response.BaseResponse
import selsano.view.data.model.response.ResponseStatus
import selsano.view.data.model.response.common.DataResponse
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.remote.rest.SelsaNoRestApiManager
import selsano.view.data.repository.SelsaNoRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpViewModel(application: Application) : AndroidViewModel(application) {

    private val userRepository: UserRepository = UserRepository.newInstance(application)
    private val selsaNoRepository: SelsaNoRepository = SelsaNoRepository.newInstance()
    val errorMessage: SingleLiveEvent<String?> = SingleLiveEvent()

    fun signUp(
        email: String, password: String, confirmPassword: String
    ): LiveData<Boolean> {
        // A fresh LiveData per call means an observer sees only its own request; postValue is used
        // because it may be called from any thread.
        val isSuccessLiveData = MutableLiveData<Boolean>()
        val registerRequest = RegisterRequest(
            email, password, confirmPassword
        )

        // Failures post different messages: a network error gives the exception's text, a non-2xx
        // response gives the HTTP status message, and a 2xx response whose body, data or status is
        // missing or not success posts null.
        SelsaNoRestApiManager.restApiService.register(registerRequest).enqueue(object: Callback<DataResponse<BaseResponse<Any>>> {
                override fun onFailure(call: Call<DataResponse<BaseResponse<Any>>>, t: Throwable) {
                    errorMessage.postValue(t.localizedMessage)
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<DataResponse<BaseResponse<Any>>>,
                    response: Response<DataResponse<BaseResponse<Any>>>
                ) {
                    if (response.isSuccessful) {
                        if (response.body()?.data?.status == ResponseStatus.success) {
                            isSuccessLiveData.postValue(true)
                        }
                        else errorMessage.postValue(null)
                    } else errorMessage.postValue(response.message())
                }

            })

        return isSuccessLiveData
    }

    fun getLegalStatementsText(): LiveData<String> {
        val htmlTextLiveData = MutableLiveData<String>()

        // A null anywhere in the text() and Text() chain posts null to errorMessage instead of a
        // value; a failed request posts the exception's text.
        GraphQLManager.graphQLService.getTextByUrl("/mobil-uyelik-sozlesmesi", {
            it?.text()?.Text()?.let {
                htmlTextLiveData.postValue(it)
            } ?: errorMessage.postValue(null)
        }) {
            errorMessage.postValue(it.localizedMessage)
        }

        return htmlTextLiveData
    }
}
