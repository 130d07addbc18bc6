/*
 * Fetches the mobile home page data through GraphQLManager and sorts it into four content lists:
 * the series and programs feeds found in placeholder regions, plus the full series and programs
 * archives the same reply carries, which are handed to onSuccess as one AllContentsData.
 */
package selsano.view.data.repository

import selsano.view.data.model.internal.common.AllContentsData
import selsano.view.data.model.internal.common.Content
import selsano.view.data.remote.graphql.GraphQLManager

/**
 * The constructor is private, so newInstance() is the only way to obtain a repository.
 */
class AllContentsRepository private constructor() : BaseRepository() {

    companion object {
        fun newInstance(): AllContentsRepository {
            return AllContentsRepository()
        }
    }

    fun getAllContents(onError: (String?) -> Unit, onSuccess: (AllContentsData) -> Unit) {
        // The filters select items whose Ancestors include the series or programs archive path.
        val seriesFilterQuery = "Ancestors/any(a: a/SelfPath eq '/diziler/arsiv/')"
        val programsFilterQuery = "Ancestors/any(a: a/SelfPath eq '/programlar/arsiv/')"
        // These identifiers are compared with each control's data source IxName to choose a
        // branch.
        val allProgramsIdentifier = "mobile-programlar-feed"
        val allSeriesIdentifier = "mobile-diziler-feed"

        GraphQLManager.getGraphQLService().getMainPageData("/sablonlar/mobil/mobil-anasayfa", "",
            programsFilterQuery, seriesFilterQuery,
            {
                val allSeriesArchiveList = ArrayList<Content>()
                val seriesArchiveList = ArrayList<Content>()
                val allProgramsArchiveList = ArrayList<Content>()
                val programsArchiveList = ArrayList<Content>()

                // A null anywhere from data down to Regions throws NullPointerException here
                // instead of producing empty lists.
                it.data?.SuperContent()?.Template()?.Regions()!!.forEach { region ->

                    if (region.IxName() == "placeholder") {
                        region.Controls()!!.forEach { control ->
                            when (control.DataSource()?.IxName() ?: "") {
                                allProgramsIdentifier -> {
                                    control.DataSource()?.Contents()?.forEach { content ->
                                        programsArchiveList.add(Content.create(content))
                                    }

                                    // The archive comes from the reply's top level, not from the
                                    // control, so a second matching control would append the whole
                                    // archive again.
                                    it.data?.programsArchive()?.forEach { archiveProgram ->
                                        allProgramsArchiveList.add(Content.create(archiveProgram))
                                    }
                                }

                                allSeriesIdentifier -> {
                                    control.DataSource()?.Contents()?.forEach { content ->
                                        seriesArchiveList.add(Content.create(content))
                                    }

                                    it.data?.seriesArchive()?.forEach { archiveSeries ->
                                        allSeriesArchiveList.add(Content.create(archiveSeries))
                                    }
                                }
                            }
                        }
                    }
                }

                // Argument order pairs each feed with its archive; for example 3 feed items and 40
                // archived programs give programsArchiveList 3 entries and allProgramsArchiveList
                // 40.
                val allContents =
                    AllContentsData(seriesArchiveList, allSeriesArchiveList, programsArchiveList, allProgramsArchiveList)
                onSuccess(allContents)
            },
            { onError(it.message) })
    }
}
