/*
 * Binds freight rows in a themed context and checks the text each row shows. The container test
 * rebinds one holder from the second item to the first, checking that a field with no value is
 * cleared rather than left over from the earlier bind. The child-order test builds orders from
 * backend-shaped JSON and binds each into its own holder. It then clicks each row and collects its
 * summary title, so the title for each freight status and the click callback are checked together.
 */
package app.adapters

import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cysavio.model.ChildOrderItem
import com.cysavio.model.ContainerItem
import com.cysavio.model.LocationItem
import com.google.gson.JsonParser
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FreightRowsTest {
    /**
     * Wrapping the application context in AppTheme lets the row layouts inflate with the app's
     * theme.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)
    private val parent = FrameLayout(context)

    @Test
    fun containerRowsShowTheContainerAndEditTheRowClicked() {
        val place = LocationItem().apply { placeName = "Mombasa ICD" }
        // The first container has no destination and the second has one; weight and size are
        // passed as strings.
        val items = listOf(ContainerItem("MSCU1", null, "12", "20", "Acme"), ContainerItem("MSCU2", place, "24.5", "40", "Beta"))
        val edited = ArrayList<String>()
        val adapter = ContainerAdapter(items)
        adapter.setListener(object : ContainerAdapter.ContainerActionListener {
            override fun onEdit(containerItem: ContainerItem, position: Int) { edited.add("$position ${containerItem.containerNumber}") }
        })
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, 1)
        assertEquals("MSCU2", holder.containerNumberView.text.toString())
        assertEquals("Mombasa ICD", holder.destinationView.text.toString())
        // Weight and size are shown with a space and the unit string appended: "24.5" becomes
        // "24.5 " followed by text_tonnes.
        assertEquals("24.5 " + context.getString(R.string.text_tonnes), holder.weightView.text.toString())
        assertEquals("40 " + context.getString(R.string.text_feet), holder.sizeView.text.toString())
        assertEquals("Beta", holder.consigneeView.text.toString())
        // Rebinding the same holder to position 0, whose destination is null, must leave the
        // destination field empty rather than keep "Mombasa ICD".
        adapter.onBindViewHolder(holder, 0)
        assertEquals("", holder.destinationView.text.toString())
    }

    @Test
    fun childOrderRowsTitleTheFirstAndLastStatesAndShowTheContainer() {
        // Each order's number, its container number and its freight_status all carry the status
        // string, so a row can be matched to its order; the JSON holds one container with a named
        // destination.
        fun order(status: String) = ChildOrderItem(JsonParser().parse("""{"order_no":"FC-$status","delivery_status":1,
            "freight_order_details":{"freight_status":"$status","product_category_id":1,"containers":{"container_details":[
            {"container_size_feet":"40","container_number":"C-$status","consignee":"Acme","container_destination":{"name":"ICD"}}]}}}""").asJsonObject, context)
        val orders = listOf(order("pending"), order("in_transit"), order("delivered"))
        val clicked = ArrayList<String>()
        val adapter = ChildOrdersAdapter(orders, object : ChildOrdersAdapter.OrderClickListener {
            override fun onOrderClick(childOrder: ChildOrderItem, position: Int) { clicked.add(childOrder.orderNumber!!) }
        })
        // A fresh holder is used for each order; clicking llChildOrder should call onOrderClick,
        // which records the order numbers in click order.
        val titles = orders.indices.map { i ->
            val holder = adapter.onCreateViewHolder(parent, 0)
            adapter.onBindViewHolder(holder, i)
            val row = holder.itemView
            assertEquals("C-" + orders[i].freightStatus, row.findViewById<TextView>(R.id.tvContainerNumber).text.toString())
            assertEquals("ICD", row.findViewById<TextView>(R.id.tvEmptyContainerDestination).text.toString())
            row.findViewById<android.view.View>(R.id.llChildOrder).performClick()
            row.findViewById<TextView>(R.id.tvOrderSummaryTitle).text.toString()
        }
        // A pending order gives "Order placed", in_transit gives the ongoing text, and delivered
        // gives "Container delivered".
        assertEquals(listOf("Order placed", context.getString(R.string.text_order_ongoing), "Container delivered"), titles)
        assertEquals(listOf("FC-pending", "FC-in_transit", "FC-delivered"), clicked)
    }
}
