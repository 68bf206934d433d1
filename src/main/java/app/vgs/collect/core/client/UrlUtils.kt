package app.vgs.collect.core.client

/**
 * The vault's address is https://<vault id>.<environment>.vault.example; it is valid only when the id
 * is made of letters, digits and dashes.
 */
object UrlUtils {
    fun buildUrl(id: String, environment: String): String = "https://$id.$environment.vault.example"

    fun isValid(url: String): Boolean = Regex("https://[A-Za-z0-9-]+\\.[a-z]+\\.vault\\.example").matches(url)
}
