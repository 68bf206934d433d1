/*
 * A business category that keeps a Context so its init can fill in a missing description from
 * string resources.
 */
package com.cysavio.model

import android.content.Context
import androidx.annotation.Keep
import com.ralmedex.co.ke.sendyy.R

@Keep
data class BizCategory(
    var context: Context,
    var description: String? = " ",
    var name: String? = null,
    var id: Int? = null
) {
    /**
     * The default description is one space, so this runs only when null or "" is passed in; any
     * other name keeps the empty value.
     */
    init {
        if ((description.isNullOrEmpty())) {
            when (name) {
                context.getString(R.string.office) -> {
                    description = context.getString(R.string.office_description)
                }
                context.getString(R.string.social_commerce_biz) -> {
                    description = context.getString(R.string.social_commerce_biz_des)
                }
            }
        }
    }
}
