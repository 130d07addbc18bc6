/*
 * Holds the data of the all-contents screen and passes each result to observers through LiveData.
 * getAllContents fetches the main page through GraphQLManager and sorts the feed items into four
 * lists. Every item with an id has its follow flag set from UserRepository before the data is
 * posted to allContents. search posts its results paired with their query, and followContent hands
 * back a fresh LiveData on each call. Failures from any of these flows are sent to the single
 * errorMessage event.
 */
package selsano.view.ui.root.allcontents.fragment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import selsano.view.data.model.internal.common.AllContentsData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.search.SearchResults
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.UserWithContentIdRequest
import selsano.view.data.remote.graphql.GraphQLManager
import selsano.view.data.repository.AllContentsRepository
import selsano.view.data.repository.SearchRepository
import selsano.view.data.repository.UserRepository
import selsano.view.util.SingleLiveEvent

class AllContentsViewModel(application: Application) : AndroidViewModel(application) {
  private val userRepository = UserRepository.newInstance(application)
  private val allContentsRepository = AllContentsRepository.newInstance()
  /**
   * The results are paired with the query that produced them, so an observer can tell which query
   * a result answers.
   */
  private val mutableSearchResultsWithQuery = MutableLiveData<Pair<SearchResults, String>>()
  val searchResultsWithQuery: LiveData<Pair<SearchResults, String>>
    get() = mutableSearchResultsWithQuery
  private val searchRepository = SearchRepository.newInstance(application)
  private val mutableRecentSearches = MutableLiveData<List<String>>()
  private val mutableAllContents = MutableLiveData<AllContentsData>()
  val allContents: LiveData<AllContentsData>
    get() = mutableAllContents
  val errorMessage = SingleLiveEvent<String>()

  /**
   * Changes the Content objects in place, so the posted lists carry the flags; an item with a null
   * id keeps its current isFollowed value.
   */
  private fun fixContentsFollowData(contents: List<Content>) {
    for (content in contents)
      content.id?.let { content.isFollowed = isContentFollowed(it) }
  }

  /**
   * This uses setValue rather than postValue, so it must run on the main thread.
   */
  fun getRecentSearches() {
    mutableRecentSearches.value = searchRepository.getRecentSearches()
  }

  fun search(searchQuery: String) {
    searchRepository.getSearch(searchQuery, {
      errorMessage.postValue(it)
    }, { data ->
      getRecentSearches()
      mutableSearchResultsWithQuery.postValue(data to searchQuery)
    })
  }

  /**
   * This toggles the follow state: followed content is unfollowed, and anything else, including a
   * null flag, is followed. A null content.id throws NullPointerException before any request is
   * made. The returned LiveData gets false on error, or the repository's Boolean on success,
   * through setValue.
   */
  fun followContent(userEmail: String, content: Content): LiveData<Boolean> {
    val liveData = MutableLiveData<Boolean>()
    // Follow unless the content is already followed
    val follow = content.isFollowed != true
    userRepository.follow(
      UserWithContentIdRequest(email = userEmail, contentId = content.id!!),
      contentTitle = content.title,
      contentUrl = content.url,
      contentImages = content.images,
      toFollow = follow,
      onError = {
        liveData.value = false
        errorMessage.value = it
      },
      onSuccess = {
        liveData.value = it
      }
    )
    return liveData
  }

  val loggedInUser: User?
    get() = userRepository.getLoggedInUser()

  fun isContentFollowed(contentId: String): Boolean {
    return userRepository.isContentFollowed(contentId)
  }

  /**
   * The two filter strings pick archive items whose ancestors include the programs or series
   * archive path. Results are posted with postValue, and the !! on Regions throws inside the
   * callback if the data chain is null.
   */
  fun getAllContents() {
    GraphQLManager.getGraphQLService().getMainPageData(
      "/sablonlar/mobil/mobil-anasayfa",
      "",
      "Ancestors/any(a: a/SelfPath eq '/programlar/arsiv/')",
      "Ancestors/any(a: a/SelfPath eq '/diziler/arsiv/')",
      onSuccess = { response ->
        val series = mutableListOf<Content>()
        val seriesArchive = mutableListOf<Content>()
        val programs = mutableListOf<Content>()
        val programsArchive = mutableListOf<Content>()
        response.data?.SuperContent()?.Template()?.Regions()!!
          .forEach { region ->
            if (region.IxName() == "placeholder") {
              // Only controls in the "placeholder" region are read. Controls()!! throws if a
              // region has none, and return@forEach skips a control whose data source has no name.
              region.Controls()!!.forEach { control ->
                when (control.DataSource()?.IxName() ?: return@forEach) {
                  "mobile-diziler-feed" -> {
                    control.DataSource()?.Contents()?.forEach { item ->
                      series += Content.create(item)
                    }
                    // The series archive is filled only when a "mobile-diziler-feed" control is
                    // present. If two such controls appear, the archive is appended twice.
                    response.data?.seriesArchive()?.forEach { item ->
                      seriesArchive += Content.create(item)
                    }
                  }
                  "mobile-programlar-feed" -> {
                    control.DataSource()?.Contents()?.forEach { item ->
                      programs += Content.create(item)
                    }
                    // The programs archive is read from the response root, not from this control,
                    // and follows the same rule as the series archive.
                    response.data?.programsArchive()?.forEach { item ->
                      programsArchive += Content.create(item)
                    }
                  }
                }
              }
            }
          }
        val allContentsData = AllContentsData(series, seriesArchive, programs, programsArchive)
        allContentsData.series?.let { fixContentsFollowData(it) }
        allContentsData.programs?.let { fixContentsFollowData(it) }
        allContentsData.archiveSeries?.let { fixContentsFollowData(it) }
        allContentsData.archivePrograms?.let { fixContentsFollowData(it) }
        mutableAllContents.postValue(allContentsData)
      },
      onFailure = {
        errorMessage.postValue(it.message)
      }
    )
  }
}
