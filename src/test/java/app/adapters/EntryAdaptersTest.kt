/*
 * Checks two list adapters of the entry screens by inflating and binding real rows under
 * Robolectric, then reading the bound views back. The currency test binds rows before and after a
 * selection change, to see that only the chosen position is ticked and coloured. The category test
 * reads the text of a spinner row and of a drop-down row, including the fallback description.
 */
package app.adapters

import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.cysavio.model.BizCategory
import com.ralmedex.co.ke.sendyy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Currency

/** The rows of the sign-up currency list and of the business-category spinner. */
@RunWith(RobolectricTestRunner::class)
class EntryAdaptersTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Rows are inflated against this parent, which is never attached to a window.
     */
    private val parent = FrameLayout(app)

    @Test
    fun onlyTheChosenCurrencyRowIsCheckedAndHighlighted() {
        // Starting from -1, neither row is selected, as the first isChecked check expects.
        val adapter = CurrencyAdapter(listOf(Currency.getInstance("KES"), Currency.getInstance("USD")), -1, app)
        // Each call makes a fresh holder and binds it, so a row reflects the adapter's selection
        // at the moment of the call, not when an earlier row was drawn.
        fun row(position: Int) = adapter.createViewHolder(parent, 0).also { adapter.bindViewHolder(it, position) }.itemView
        fun color(position: Int) = (row(position).findViewById<android.view.View>(R.id.llCurrencyItem).background as ColorDrawable).color

        assertEquals(2, adapter.itemCount)
        assertEquals("KES", row(0).findViewById<TextView>(R.id.tvCurrency).text.toString())
        assertFalse(row(0).findViewById<RadioButton>(R.id.rbCurrencySelected).isChecked)

        // After position 1 is selected, row 1 must show a ticked button on colorLightBlue and row
        // 0 an unticked one on white; both rows are rebound, so only the selection state decides
        // this.
        adapter.setSelectedPosition(1)
        assertEquals("USD", row(1).findViewById<TextView>(R.id.tvCurrency).text.toString())
        assertTrue(row(1).findViewById<RadioButton>(R.id.rbCurrencySelected).isChecked)
        assertFalse(row(0).findViewById<RadioButton>(R.id.rbCurrencySelected).isChecked)
        assertEquals(app.getColor(R.color.colorLightBlue), color(1))
        assertEquals(app.getColor(R.color.white), color(0))
    }

    @Test
    fun aCategoryRowShowsTheNameAndTheDescriptionOrTheKnownOneForAnEmptyDescription() {
        // The second category has an empty description and the office string as its name; its
        // description row is expected to show office_description instead.
        val categories = listOf(
            BizCategory(app, "Online shop delivering to customers", "E-commerce", 1),
            BizCategory(app, "", app.getString(R.string.office), 2))
        val adapter = BizCategoryAdapter(app, R.layout.layout_biz_spinner_item, categories)

        val first = adapter.getView(0, null, parent)
        // Both texts are bound with a leading space, so the expected strings start with one.
        assertEquals(" E-commerce", first.findViewById<TextView>(R.id.text1).text.toString())
        assertEquals(" Online shop delivering to customers", first.findViewById<TextView>(R.id.txt2).text.toString())
        // The drop-down view is checked separately and must apply the same fallback description as
        // the closed spinner row.
        val office = adapter.getDropDownView(1, null, parent)
        assertEquals(" " + app.getString(R.string.office_description), office.findViewById<TextView>(R.id.txt2).text.toString())
    }
}
