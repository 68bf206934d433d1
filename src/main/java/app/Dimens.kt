package app

import androidx.annotation.DimenRes
import com.ralmedex.co.ke.sendyy.R

/**
 * A card field's left and top insets inside its box, per box mode.
 */
object Dimens {
    @DimenRes
    val outlineLeftInset = R.dimen.field_outline_left_inset

    @DimenRes
    val outlineTopInset = R.dimen.field_outline_top_inset

    @DimenRes
    val filledLeftInset = R.dimen.field_filled_left_inset

    @DimenRes
    val filledTopInset = R.dimen.field_filled_top_inset

    @DimenRes
    val noneLeftInset = R.dimen.field_none_left_inset

    @DimenRes
    val noneTopInset = R.dimen.field_none_top_inset
}
