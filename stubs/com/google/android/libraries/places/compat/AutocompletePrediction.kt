// Stands in for an autocomplete suggestion of the Places compat library (not served here; see
// GeoDataClient). The given style marks where the query matched, as the suggestion list shows it.
package com.google.android.libraries.places.compat

import android.text.SpannableString
import android.text.style.CharacterStyle
import com.google.android.gms.common.data.Freezable

class AutocompletePrediction(
    val placeId: String?,
    private val primary: CharSequence,
    private val secondary: CharSequence,
    private val query: String
) : Freezable<AutocompletePrediction> {

    fun getPrimaryText(style: CharacterStyle?) = styled(primary, style)

    fun getSecondaryText(style: CharacterStyle?) = styled(secondary, style)

    fun getFullText(style: CharacterStyle?) = styled(if (secondary.isEmpty()) primary else "$primary, $secondary", style)

    private fun styled(text: CharSequence, style: CharacterStyle?): CharSequence {
        val at = if (query.isEmpty()) -1 else text.indexOf(query, ignoreCase = true)
        if (style == null || at < 0) return text
        return SpannableString(text).apply { setSpan(style, at, at + query.length, 0) }
    }

    override fun freeze() = this

    override fun isDataValid() = true
}
