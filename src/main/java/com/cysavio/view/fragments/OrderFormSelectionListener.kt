/*
 * An item-selection listener whose two callbacks are empty, so attaching it leaves every selection
 * without effect.
 */
package com.cysavio.view.fragments

import android.view.View
import android.widget.AdapterView

class OrderFormSelectionListener internal constructor() : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }


}
