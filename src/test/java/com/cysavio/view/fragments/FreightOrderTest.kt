/*
 * Runs a freight order from start to finish. It opens Freight from the home screen's drawer, fills
 * the order form and then two containers. Freight is started for a result, so the test builds it
 * from the recorded intent and hands its result back to home by hand. The summary sheet lists one
 * container of each size. The order is refused on a prepaid plan and placed once the plan is
 * switched to post-paid. Advancing one child order on the backend then shows its truck and
 * container details in the child tracking sheet.
 */
package com.cysavio.view.fragments

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.cysavio.view.activities.Freight
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.compat.Place
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testing.BackendRule
import testing.BrokerRule
import testing.idleMain
import testing.openHome
import testing.pickPlace
import testing.runFrames
import testing.text
import testing.type
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class FreightOrderTest {
    @get:Rule
    val backend = BackendRule()

    @get:Rule
    val broker = BrokerRule()

    @Test
    fun aFreightOrderOfTwoContainersIsPlacedAndItsContainersTracked() {
        val user = backend.signIn()
        val server = backend.server
        val port = Place("m", "Mombasa Port", LatLng(-4.066, 39.659), "Mombasa")
        val nairobi = Place("n", "Nairobi Inland Container Depot", LatLng(-1.3226, 36.9017), "Nairobi")
        val naivasha = Place("v", "Naivasha Inland Container Depot", LatLng(-0.7167, 36.4333), "Naivasha")
        val home = openHome().get()

        // drawer → Freight
        (0 until home.findViewById<Toolbar>(R.id.toolbar).childCount).map { home.findViewById<Toolbar>(R.id.toolbar).getChildAt(it) }
            .first { it is ImageButton }.performClick()
        // Frames are run on the drawer so its menu rows are laid out before they are searched.
        runFrames(home.findViewById<DrawerLayout>(R.id.drawerLayout))
        val menu = home.findViewById<RecyclerView>(R.id.rvNavigation)
        (0 until menu.childCount).map { menu.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvMenuTitle)?.text?.toString() == "Freight" }.performClick()
        // Freight is started for a result, so the recorded intent is kept for handing the result
        // back later.
        val started = shadowOf(home).nextStartedActivityForResult
        val freight = Robolectric.buildActivity(Freight::class.java, started.intent).setup().get()
        // screen() looks the fragment up on every call, because Continue puts a different fragment
        // into the same container.
        fun screen() = freight.supportFragmentManager.findFragmentById(R.id.details_fragment)!!.requireView()

        val order = screen()
        // The goods-type spinner is loaded from the backend, so the test waits for its four
        // entries.
        waitUntil { order.findViewById<Spinner>(R.id.spGoodsType).adapter.count == 4 }
        order.findViewById<EditText>(R.id.etFreightPickup).pickPlace(port, order.findViewById(R.id.rvFreightLocationSuggestions))
        order.findViewById<EditText>(R.id.etFreightDestination).pickPlace(nairobi, order.findViewById(R.id.rvFreightLocationSuggestions))
        // Declaring two containers means the order needs two before it can be placed.
        order.type(R.id.etContainers, "2")
        order.findViewById<Button>(R.id.btnContinue).performClick()
        idleMain()

        val containers = screen()
        // container() fills one container and adds it to the list, ending with the Add tap.
        fun container(number: String, size: Int, tonnes: String, consignee: String, to: Place) {
            containers.type(R.id.etContainerNo, number)
            containers.findViewById<Spinner>(R.id.spContainerSize).setSelection(size)
            containers.type(R.id.etContainerWeight, tonnes)
            containers.type(R.id.etConsignee, consignee)
            containers.findViewById<EditText>(R.id.etEmptyDestination).pickPlace(to, containers.findViewById(R.id.rvReturnLocationContainer))
            containers.findViewById<Button>(R.id.btnAddContainer).performClick()
        }
        container("MSKU1234565", 0, "12", "Acme Ltd", nairobi)
        // With one of the two containers added, ordering is refused and the count still missing is
        // shown.
        containers.findViewById<Button>(R.id.btnOrder).performClick()
        assertEquals("Add 1 more container(s) to place this order.", ShadowToast.getTextOfLatestToast())
        // Size index 1 sets the second container apart from the first (index 0), giving one of
        // each size in the summary.
        container("TGHU7654321", 1, "24.5", "Beta Traders", naivasha)
        containers.findViewById<Button>(R.id.btnOrder).performClick()
        waitUntil { freight.isFinishing }
        // The result is passed back by hand, as Robolectric does not deliver it.
        shadowOf(home).receiveResult(started.intent, shadowOf(freight).resultCode, shadowOf(freight).resultIntent)

        val summary = home.findViewById<View>(R.id.bsFreightOrderSummary)
        assertEquals(listOf("Mombasa Port", "Nairobi Inland Container Depot", "1", "1"),
            listOf(R.id.tvPickUp, R.id.tvDropOff, R.id.tv20feet, R.id.tv40feet).map { summary.text(it) })
        // The total is only checked for its form, a currency code then digits, not for its value.
        assertTrue(summary.text(R.id.tvTotalCost).matches(Regex("KES \\d+")))

        // a prepaid account without a balance is refused; once post-paid, the order is placed
        summary.findViewById<Button>(R.id.bConfirmFreightOrder).performClick()
        // No order number exists after the refusal.
        waitUntil { ShadowToast.getTextOfLatestToast() == home.getString(R.string.text_generic_error) }
        assertNull(server.lastOrderNo())
        // Payment plan 2 is the post-paid plan that lets the same confirmation go through.
        server.setPaymentPlan(user.userId!!.toInt(), 2)
        summary.findViewById<Button>(R.id.bConfirmFreightOrder).performClick()
        val parent = home.findViewById<View>(R.id.bsFreightParent)
        // The parent sheet showing both containers is the sign that the order was placed.
        waitUntil { parent.text(R.id.tvGoodsQuantity) == "Containers: 2" }
        val placed = server.order(server.lastOrderNo()!!)
        val children = placed["child_orders"].asJsonArray.map { it.asJsonObject["order_no"].asString }
        // The placed parent order is split into one child order per container.
        assertEquals(2, children.size)

        // the first container's truck is on its way
        val rider = server.addRider("Kamau Njoroge", "+254700000002", "KCB 456B", 25, -4.06, 39.66)
        server.advanceOrder(children[0])
        parent.findViewById<View>(R.id.llParentOrder).performClick()
        val list = home.findViewById<View>(R.id.bsFreightChildOrders).findViewById<RecyclerView>(R.id.recyclerView)
        // The wait covers both child rows being bound and the tracking state taking up the rider's
        // SIM serial, which is built from the id addRider returned.
        waitUntil { list.adapter!!.itemCount == 2 && home.trackingUtils?.trackingSimCardSerialNumber == "SIM$rider" }
        list.getChildAt(0).findViewById<View>(R.id.llChildOrder).performClick()
        val tracking = home.findViewById<View>(R.id.bsChildOrderTracking)
        waitUntil { tracking.text(R.id.tvDriverName) == "Kamau Njoroge" }
        // Row 0 is the first container, so its number, return depot, consignee and the assigned
        // truck's plate must match.
        assertEquals(listOf("MSKU1234565", "Nairobi Inland Container Depot", "Acme Ltd", "KCB 456B"),
            listOf(R.id.tvContainerNumber, R.id.tvEmptyContainerDestination, R.id.tvConsignee, R.id.tvNumberPlate).map { tracking.text(it) })
    }
}
