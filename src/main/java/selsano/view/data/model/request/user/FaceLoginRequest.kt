/*
 * Login body without annotations, so its snake_case property names serve directly as JSON keys.
 */
package selsano.view.data.model.request.user

data class FaceLoginRequest(
        val fb_id: String,
        val email: String,
        val first_name: String,
        val last_name: String
)
