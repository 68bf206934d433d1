/*
 * Pairs an integer id with a nullable bottom sheet behavior.
 */
package com.cysavio.model

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetItem(
        var bottomSheetId: Int,
        var bottomSheet: BottomSheetBehavior<*>?
) {

}
