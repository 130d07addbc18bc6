/*
 * Stores app state in one private SharedPreferences file. Recent searches and watched trailer ids
 * are kept as comma-joined strings, while the logged-in user, followed contents, saved videos and
 * recently visited contents are kept as Gson JSON. Each add or remove method reads the stored list
 * through its getter, changes a copy and writes the whole list back. Clearing the logged-in user
 * also clears followed contents and saved videos but keeps searches, trailers and visited
 * contents.
 */
package selsano.view.data.local

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import selsano.view.data.model.internal.common.Content
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.user.User

class SharedPreferencesManager private constructor(application: Application) {
    companion object{
        fun newInstance(application: Application): SharedPreferencesManager {
            return SharedPreferencesManager(application)
        }
    }
    /**
     * Every newInstance wraps this same file, so all instances see the same data.
     */
    private val sharedPreferences: SharedPreferences = application.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE)

    private val KEY_RECENT_SEARCHES = "RECENT_SEARCHES"
    private val KEY_LOGGED_IN_USER = "LOGGED_IN_USER"
    private val KEY_FOLLOWED_CONTENTS = "KEY_FOLLOWED_CONTENTS"
    private val KEY_SAVED_VIDEOS = "KEY_SAVED_VIDEOS"
    private val KEY_WATCHED_TRAILERS = "KEY_WATCHED_TRAILERS"
    private val KEY_LAST_VISITED_CONTENTS = "KEY_LAST_VISITED_CONTENTS"


    /**
     * Keeps at most five searches, newest first, and moves an existing equal entry to the front
     * instead of duplicating it. With "a,b,c,d,e" stored, adding "f" drops "e" and stores
     * "f,a,b,c,d". Adding "c" removes it first, leaving four entries, so it stores "c,a,b,d,e".
     */
    fun putRecentSearch(recentSearch: String){
        val oldSearches = ArrayList(getRecentSearches())
        val oldSearchIndex = oldSearches.indexOf(recentSearch)
        if (oldSearchIndex >= 0){
            oldSearches.removeAt(oldSearchIndex)
        }
        // The cap is checked after the duplicate is removed, so re-adding a stored search never
        // evicts another one.
        if (oldSearches.size >= 5) oldSearches.removeAt(oldSearches.lastIndex)

        oldSearches.add(0, recentSearch)
        val searchString = oldSearches.joinToString(",")

        val editor = sharedPreferences.edit()
        editor.putString(KEY_RECENT_SEARCHES, searchString)
        editor.apply()
    }

    /**
     * With no stored key the result is empty; otherwise it is the stored string split on commas,
     * in stored order.
     */
    fun getRecentSearches(): List<String> {
        val recentSearchesString = sharedPreferences.getString(KEY_RECENT_SEARCHES, null)
        recentSearchesString?.let {
            return it.split(",")
        }?: run {
            return listOf()
        }
    }

    fun putLoggedInUser(user: User){
        val editor = sharedPreferences.edit()
        editor.putString(KEY_LOGGED_IN_USER, Gson().toJson(user))
        // commit writes synchronously, so the user is stored before this returns.
        editor.commit()
    }

    /** The same as getLoggedInUser(), for callers that read it as a property. */
    @get:JvmName("loggedInUserProperty")
    val loggedInUser: User? get() = getLoggedInUser()

    /**
     * Gson returns null for a null string, so this is null both when no user is stored and,
     * through the catch, when the JSON no longer fits User.
     */
    fun getLoggedInUser(): User? {
        val userString = sharedPreferences.getString(KEY_LOGGED_IN_USER, null)
        try {
            return Gson().fromJson(userString, User::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * All three removals go into one commit, so they land together.
     */
    fun removeLoggedInUser() {
        val editor = sharedPreferences.edit()
        editor.remove(KEY_LOGGED_IN_USER)
        editor.remove(KEY_FOLLOWED_CONTENTS)
        editor.remove(KEY_SAVED_VIDEOS)
        editor.commit()
    }

    /**
     * Replaces the whole followed list with this one, serialised as JSON.
     */
    fun putFollowedContents(followedContents: List<Content>){
        val editor = sharedPreferences.edit()
        val json = Gson().toJson(followedContents)
        sharedPreferences.edit().putString(KEY_FOLLOWED_CONTENTS, json).apply()
        editor.commit()
    }

    /**
     * A content whose id is already followed is not added again. An absent or unparseable list is
     * treated as empty.
     */
    fun putFollowedContent(newContent: Content){
        (getFollowedContents() ?: listOf()).let { contentList ->
            val mutableList = ArrayList(contentList)
            if (mutableList.find { it.id == newContent.id } == null){
                mutableList.add(newContent)
                putFollowedContents(mutableList)
            }
        }
    }

    /**
     * Removes every entry with this id. If no list is stored or it fails to parse, nothing is
     * written.
     */
    fun removeFollowedContent(contentId: String){
        getFollowedContents()?.let { contentList ->
            val mutableList = ArrayList(contentList).apply {
                removeAll { content ->
                    content.id == contentId
                }
            }
            putFollowedContents(mutableList)
        }
    }

    fun getFollowedContents(): List<Content>?{
        // An absent key reads as "", which Gson parses to null. So both a missing list and
        // malformed JSON (through the catch) give null.
        val json = sharedPreferences.getString(KEY_FOLLOWED_CONTENTS, "")?:""
        // The TypeToken keeps the element type Content, which a plain class literal would lose to
        // erasure.
        val type: Type = object : TypeToken<List<Content?>?>() {}.type
        return try {
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Replaces the whole saved-video list with this one, serialised as JSON.
     */
    fun putSavedVideos(savedVideos: List<Video>){
        val editor = sharedPreferences.edit()
        val json = Gson().toJson(savedVideos)
        sharedPreferences.edit().putString(KEY_SAVED_VIDEOS, json).apply()
        editor.commit()
    }

    /**
     * Duplicates are detected by url here, while removeSavedVideo matches by id. An absent or
     * unparseable list is treated as empty.
     */
    fun putSavedVideo(newVideo: Video){
        (getSavedVideos() ?: listOf()).let { videoList ->
            val mutableList = ArrayList(videoList)
            if (mutableList.find { it.url == newVideo.url } == null){
                mutableList.add(newVideo)
                putSavedVideos(mutableList)
            }
        }
    }

    /**
     * Removes by id every matching video. A missing or unparseable list leaves storage untouched.
     */
    fun removeSavedVideo(videoId: String){
        getSavedVideos()?.let { videoList ->
            val mutableList = ArrayList(videoList).apply {
                removeAll { video ->
                    video.id == videoId
                }
            }
            putSavedVideos(mutableList)
        }
    }

    /**
     * Like getFollowedContents: null for no stored list or for JSON that does not parse as a list
     * of Video.
     */
    fun getSavedVideos(): List<Video>?{
        val json = sharedPreferences.getString(KEY_SAVED_VIDEOS, "")?:""
        val type: Type = object : TypeToken<List<Video?>?>() {}.type
        return try {
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Appends in watch order with no cap. An id already present leaves the stored string
     * unchanged.
     */
    fun putWatchedTrailerId(watchedTrailerId: String){
        val watchedTrailers = ArrayList(getWatchedTrailersIds())

        if (!watchedTrailers.contains(watchedTrailerId)){
            watchedTrailers.add(watchedTrailerId)
            val trailerIdsString = watchedTrailers.joinToString(",")
            val editor = sharedPreferences.edit()
            editor.putString(KEY_WATCHED_TRAILERS, trailerIdsString)
            editor.apply()
        }
    }

    fun getWatchedTrailersIds(): List<String>{
        // An empty string (every watched id pruned) is no list, not one blank id.
        val idListString = sharedPreferences.getString(KEY_WATCHED_TRAILERS, null)
        idListString?.takeIf { it.isNotEmpty() }?.let {
            return it.split(",")
        }?: run {
            return listOf()
        }
    }

    /**
     * Keeps only watched ids still present in allTrailersIds, in their stored order. With "a,b,c"
     * stored and allTrailersIds [b, x], it stores "b". If none remain, it stores "".
     */
    fun removeRedundantWatchedTrailers(allTrailersIds: ArrayList<String>){
        val watchedTrailerIds = getWatchedTrailersIds()
        val filteredList = watchedTrailerIds.filter {
            allTrailersIds.contains(it)
        }
        val trailerIdsString = filteredList.joinToString(",")
        val editor = sharedPreferences.edit()
        editor.putString(KEY_WATCHED_TRAILERS, trailerIdsString)
        editor.apply()
    }

    /**
     * Keeps at most four contents, newest first. Matching uses Content's equals through indexOf,
     * not the id match used for followed contents. With [A,B,C,D] stored, adding E drops D and
     * stores [E,A,B,C]. Adding C instead moves it to give [C,A,B,D].
     */
    fun putVisitedContent(visitedContent: Content) {
        val visitedContents = getVisitedContents()
        val mutableList = ArrayList(visitedContents?:listOf())

        val oldVisitedIndex = mutableList.indexOf(visitedContent)
        if (oldVisitedIndex >= 0) {
            mutableList.removeAt(oldVisitedIndex)
        }
        if (mutableList.size >= 4) mutableList.removeAt(mutableList.lastIndex)

        mutableList.add(0, visitedContent)
        val editor = sharedPreferences.edit()

        editor.putString(KEY_LAST_VISITED_CONTENTS, Gson().toJson(mutableList))
        editor.apply()
    }

    /**
     * Same null rules as getFollowedContents, read from the visited-contents key.
     */
    fun getVisitedContents(): List<Content>?{
        val json = sharedPreferences.getString(KEY_LAST_VISITED_CONTENTS, "")?:""
        val type: Type = object : TypeToken<List<Content?>?>() {}.type
        return try {
            Gson().fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Clears only the visited list, written synchronously with commit.
     */
    fun removeVisitedContents(){
        val editor = sharedPreferences.edit()
        editor.remove(KEY_LAST_VISITED_CONTENTS)
        editor.commit()
    }

}
