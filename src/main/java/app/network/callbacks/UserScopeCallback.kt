/*
 * Attaches a Sentry user built from the item's name and email address to the scope, replacing any
 * earlier user.
 */
package app.network.callbacks

import com.cysavio.model.UserItem
import io.sentry.Scope
import io.sentry.ScopeCallback
import io.sentry.protocol.User

class UserScopeCallback(
    private val item: UserItem
) : ScopeCallback {
    override fun run(scope: Scope) {
        val user = User()
        user.username = item.name
        user.email = item.emailAddress
        scope.user = user
    }
}
