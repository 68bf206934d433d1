package com.cysavio.utilities

import java.io.IOException

/**
 * Thrown by NetworkConnectionInterceptor when the device has no network connection.
 */
class NoConnectivityException : IOException("No internet connection")
