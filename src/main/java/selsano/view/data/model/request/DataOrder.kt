package selsano.view.data.model.request

/**
 * Order of a container's video lists; the name is sent as the orderBy variable.
 */
enum class DataOrder { START_DATE_DESC, START_DATE_ASC, VIEW_COUNT_DESC }
