/*
 * Loads one news item through the GraphQL service and publishes it on newsData as a pair. The
 * second element is the container content, present only when a container URL was given. Query
 * failures and incomplete responses are reported through the one-shot errorMessage event. Follow
 * state and toggling go through the user repository. Each followContent call returns its own
 * LiveData that is set when the repository answers.
 */
package selsano.view.ui.news.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.news.News
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.repository.NewsRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent
import unnamed.GetNewsDataQuery
import unnamed.GetNewsWithContainerQuery

class NewsViewModel(application: Application) : AndroidViewModel(application) {
  private val userRepository = UserRepository.newInstance(application)
  private val newsRepository = NewsRepository.newInstance()
  private val mutableNewsData = MutableLiveData<Pair<News, Content?>>()
  val newsData: LiveData<Pair<News, Content?>> = mutableNewsData
  val errorMessage = SingleLiveEvent<String>()

  val loggedInUser: User?
    get() = userRepository.getLoggedInUser()

  fun isContentFollowed(contentId: String): Boolean {
    return userRepository.isContentFollowed(contentId)
  }

  fun followContent(userEmail: String, content: Content): LiveData<Boolean> {
    val liveData = MutableLiveData<Boolean>()
    // A null or false isFollowed means the call follows the content; only true makes it an
    // unfollow.
    val toFollow = content.isFollowed != true
    // content.id must be non-null here, since the !! throws before any request is made.
    userRepository.follow(
      UserWithContentIdRequest(userEmail, content.id!!),
      content.title,
      content.url,
      content.images,
      toFollow,
      onError = { errorMessageText ->
        liveData.value = false
        errorMessage.value = errorMessageText
      },
      onSuccess = { responseData ->
        liveData.value = responseData
      }
    )
    // Returned empty. It gets false on error or the repository's result on success, so callers
    // must observe it.
    return liveData
  }

  fun getNewsData(newsUrl: String, containerUrl: String?) {
    // A null or empty container URL runs the news-only query and pairs the result with null. Any
    // other value runs the combined query.
    if (containerUrl.isNullOrEmpty()) {
      GraphQLManager.graphQLService.getNewsData(
        newsUrl = newsUrl,
        onSuccess = { response ->
          response?.news()?.let {
            mutableNewsData.postValue(Pair(News.create(it), null))
          } ?: errorMessage.postValue(null)
        },
        onFailure = { e ->
          errorMessage.postValue(e.localizedMessage)
        }
      )
    } else {
      GraphQLManager.graphQLService.getNewsWithContainer(
        newsUrl = newsUrl,
        containerUrl = containerUrl,
        onSuccess = { response ->
          val news = response?.news()
          val container = response?.containerContent()
          if (news != null && container != null) {
            mutableNewsData.postValue(Pair(News.create(news), Content.create(container)))
          } else {
            errorMessage.postValue(null)
          }
        },
        onFailure = { e ->
          errorMessage.postValue(e.localizedMessage)
        }
      )
    }
  }
}
