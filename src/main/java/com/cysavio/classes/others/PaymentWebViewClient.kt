package com.cysavio.classes.others

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * The 3-D Secure page's client. The check is over when the card issuer's page sends the browser back
 * to the payment gateway ([COMPLETION_URL]); [onDone] then runs, once.
 */
class PaymentWebViewClient(private val onDone: () -> Unit) : WebViewClient() {
    private var done = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (!done && url?.startsWith(COMPLETION_URL) == true) {
            done = true
            onDone()
        }
    }

    companion object {
        const val COMPLETION_URL = "https://auth.courier.example/payment-gateway/"
    }
}
