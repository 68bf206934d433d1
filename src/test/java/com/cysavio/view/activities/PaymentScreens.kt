package com.cysavio.view.activities

import android.Manifest
import androidx.test.core.app.ApplicationProvider
import app.network.callbacks.OrderViewModel
import com.cysavio.utilities.StorageUtils
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import testing.BackendRule
import testing.await

/**
 * What the home screen has done before a payment screen opens: MainActivity stores the user's
 * currency from the initial data, it and its EnterLocations sheet clear the edit and order-type
 * flags, and the platform grants the manifest's INTERNET.
 */
internal fun homeScreenStarted() {
    StorageUtils.saveUser(StorageUtils.getUser()!!.apply { defaultCurrency = "KES"; preferredCurrency = "KES" })
    StorageUtils.saveIsEditStatus(false)
    StorageUtils.saveNoDestinationStatus(false)
    StorageUtils.saveDedicatedOrderStatus(false)
    shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.INTERNET)
}

/** A card saved earlier: its vault data charged with "save" under the reference [ref], then settled. */
internal fun BackendRule.saveCard(number: String, amount: Int, ref: String) {
    val card = JsonObject().apply {
        addProperty("cardno", number); addProperty("expiry_date", "12/30"); addProperty("cvv", "123")
        addProperty("save", "true"); addProperty("amount", "$amount"); addProperty("currency", "KES")
        addProperty("txref", ref); addProperty("userid", StorageUtils.getUser()!!.userId!!.toInt())
    }
    OrderViewModel(ApplicationProvider.getApplicationContext()).chargeNewCard(card).await()
    server.settlePayment(ref)
}
