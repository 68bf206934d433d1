package app.vgs.collect.core.request

import com.verygoodsecurity.vgscollect.core.HTTPMethod

/**
 * What a request task sends: the path on the vault, the method, the headers and the request's own data.
 */
class RequestData(val url: String, val method: HTTPMethod, val headers: Map<String, String>?, val data: Map<String, Any>?)
