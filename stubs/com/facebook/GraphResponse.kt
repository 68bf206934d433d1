// Stands in for the Facebook SDK's Graph response (Facebook's Graph API is not reachable; see GraphRequest).
package com.facebook

import org.json.JSONObject

class GraphResponse(val jsonObject: JSONObject?)
