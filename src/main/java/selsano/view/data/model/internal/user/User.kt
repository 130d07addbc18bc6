/*
 * Holds a user's identity and profile details, built from login response data.
 */
package selsano.view.data.model.internal.user

import selsano.view.data.model.response.user.LoginResponseUserData

data class User(
    val id: String?,
    var fullName: String?,
    val email: String?,
    var profileImagePath: String?
) {
    companion object {
        /**
         * profileImagePath defaults to null when the caller has none.
         */
        fun create(loginResponseUserData: LoginResponseUserData, profileImagePath: String? = null): User {
            return User(
                id = loginResponseUserData.userId,
                fullName = loginResponseUserData.fullName,
                email = loginResponseUserData.userName,
                profileImagePath = profileImagePath
            )
        }
    }
}
