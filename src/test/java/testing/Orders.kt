package testing

import com.cysavio.utilities.StorageUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

/** Places a cash order for the signed-in user through the price and confirm endpoints; gives its number. */
fun BackendRule.placeOrder(from: String = "Westlands", to: String = "Karen"): String {
    // Only the stop names vary; the coordinates are fixed, so every call prices the same route.
    val path = """{"path":[{"name":"$from","coordinates":"-1.2676,36.8108"},{"name":"$to","coordinates":"-1.3197,36.7076"}]}"""
    val price = post("/adonis/orders/price_request", JsonObject().apply { add("values", JsonObject().apply { addProperty("path", path) }) })
    // Takes the first tier of the first economy group; a reply without one throws here.
    val tier = price["values"].asJsonObject["economy_price_tiers"].asJsonArray[0].asJsonObject["price_tiers"].asJsonArray[0].asJsonObject
    val values = JsonObject().apply { addProperty("pricing_uuid", tier["id"].asString); addProperty("payment_method", 5) }
    return post("/adonis/orders/confirm_order", JsonObject().apply { add("values", values) })["respond"].asJsonObject["order_no"].asString
}

private fun BackendRule.post(path: String, body: JsonObject): JsonObject {
    val c = URL(server.url() + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.setRequestProperty("Content-Type", "application/json")
    // The stored access token is sent as it is, so a user must be signed in first.
    c.setRequestProperty("Authorization", StorageUtils.getAccessToken())
    c.outputStream.use { it.write(body.toString().toByteArray()) }
    // The body is read only on success; on an HTTP error status, getInputStream throws an
    // IOException.
    return JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
}
