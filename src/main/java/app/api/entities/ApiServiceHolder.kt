/*
 * Keeps the ApiService that provideApiService stores; stays null until then.
 */
package app.api.entities

class ApiServiceHolder {
    private var nodeApiInterfaceService: ApiService? = null

    fun getApiService(): ApiService? {
        return nodeApiInterfaceService
    }

    fun setApiService(apiService: ApiService) {
        nodeApiInterfaceService = apiService
    }

}
