package selsano.view.data.model.response

/**
 * Gson maps the JSON strings "success" and "error" by constant name; anything else reads as null.
 */
@Suppress("EnumEntryName")
enum class ResponseStatus { success, error }
