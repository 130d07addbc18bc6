/*
 * Calls ContentRepository against the Stub data and checks how one show's detail is split into
 * sections and how its episode and trailer lists are ordered and paged. Repository methods answer
 * through success and error callbacks, so await turns each call into a returned value, and every
 * error callback fails the test immediately.
 */
package selsano.view

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import selsano.view.data.model.internal.common.Video
import selsano.view.data.model.internal.detail.ContentDetailData
import selsano.view.data.model.request.DataOrder
import selsano.view.data.repository.ContentRepository

/** The GraphQL data layer: how a show page's sections are assembled, and paging and order of its videos. */
@RunWith(RobolectricTestRunner::class)
class ContentRepositoryTest {

    /**
     * Path of the show used throughout; it holds three episodes and two trailers.
     */
    private val series = "/diziler/kuzey-yildizi/"

    /**
     * Starts the call with a callback that stores the answer, then waits up to ten seconds; no
     * answer throws instead of returning null, and an answer that is itself null is treated the
     * same way.
     */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        call { result = it }
        DeviceHost.runUntil(10_000) { result != null }
        return result ?: throw AssertionError("no answer")
    }

    /**
     * The same url fills both path arguments and every count is 20, enough for each section of the
     * show.
     */
    private fun detail(url: String) = await<ContentDetailData> { done ->
        ContentRepository.newInstance().getContentDetail(url, url, 20, 20, 20, { fail(it) }, done)
    }

    /**
     * Keeps only the ids, in the order received, so ordering can be compared directly.
     */
    private fun episodes(order: DataOrder, top: Int, skip: Int) = await<List<Video>> { done ->
        ContentRepository.newInstance().getEpisodes("Kuzey Yıldızı", series, order, top, skip, { fail(it) }, done)
    }.map { it.id }

    @Test
    fun seriesDetailAssemblesEachSectionFromItsOwnList() {
        val data = detail(series)
        assertEquals("Kuzey Yıldızı", data.contentInfo!!.title)
        // Sorted first, since only membership matters here; ordering is checked in the paging
        // test.
        assertEquals(listOf("v-ky-1", "v-ky-2", "v-ky-3"), data.episodes!!.mapNotNull { it.id }.sorted())
        assertEquals(listOf("v-ky-f0", "v-ky-f1"), data.trailers!!.mapNotNull { it.id }.sorted())
        assertEquals(listOf("v-ky-c1", "v-ky-c2"), data.specialClips!!.mapNotNull { it.id }.sorted())
        assertEquals(3, data.actors!!.size)
        assertEquals(2, data.news!!.size)
        assertEquals(2, data.summaries!!.size)
        assertEquals(2, data.photoGalleries!!.size)
        assertNotNull(data.contest)
        // Only the first application form is kept.
        assertEquals(1, data.applicationForms!!.size)
        // Every video carries its show's title.
        assertEquals(setOf("Kuzey Yıldızı"), data.episodes!!.map { it.containerTitle }.toSet())
    }

    @Test
    fun unknownUrlGivesNoSections() {
        // An unknown path still gives an answer, with its sections left null rather than empty.
        val data = detail("/diziler/olmayan-dizi/")
        assertNull(data.contentInfo)
        assertNull(data.episodes)
        assertNull(data.highlightedVideo)
    }

    @Test
    fun episodesArePagedInTheAskedOrder() {
        // Paging with top 2: three episodes newest first give v-ky-3 and v-ky-2 at skip 0, v-ky-1
        // at skip 2, and an empty list, not an error, at skip 4.
        assertEquals(listOf("v-ky-3", "v-ky-2"), episodes(DataOrder.START_DATE_DESC, 2, 0))
        assertEquals(listOf("v-ky-1"), episodes(DataOrder.START_DATE_DESC, 2, 2))
        assertEquals(emptyList<String>(), episodes(DataOrder.START_DATE_DESC, 2, 4))
        // The same three in ascending start order, all on one page of 20.
        assertEquals(listOf("v-ky-1", "v-ky-2", "v-ky-3"), episodes(DataOrder.START_DATE_ASC, 20, 0))
        val mostViewedTrailers = await<List<Video>> { done ->
            ContentRepository.newInstance().getTrailers("Kuzey Yıldızı", series, DataOrder.VIEW_COUNT_DESC, 20, 0, { fail(it) }, done)
        }
        // Ordered by view count, descending: f1 comes before f0.
        assertEquals(listOf("v-ky-f1", "v-ky-f0"), mostViewedTrailers.map { it.id })
    }
}
