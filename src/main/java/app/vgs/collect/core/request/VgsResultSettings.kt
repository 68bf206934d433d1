package app.vgs.collect.core.request

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The values an activity started for a field or a file hands back in its result intent.
 */
@Parcelize
class VgsResultSettings(private val values: Bundle) : Parcelable {
    fun settings(): Bundle = values
}
