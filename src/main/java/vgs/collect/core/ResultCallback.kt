/*
 * Callback for a field result, given a result code and the affected InputField.
 */
package vgs.collect.core

import app.vgs.collect.core.request.state.InputField

interface ResultCallback {
    fun onFieldResult(resultCode: Int, data: InputField)
}
