/*
 * Single-method callback that receives a JSON object result, which may be null.
 */
package app.net.callback

import org.json.JSONObject

interface JsonCallback {
    fun onResult(json: JSONObject?)
}
