/*
 * Supplies the pages of an order walkthrough to a ViewPager, building each page as an
 * OrderStepFragment from a title string, a description string, an icon and two navigation flags.
 * Positions 0 through 10 each map to one fixed step; any other position falls to null, and the
 * non-null assertion then throws NullPointerException. Passing
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the visible page is resumed, while off-screen
 * pages stay at most started. The context is used only to read strings when a page is first
 * created.
 */
package app.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.view.fragments.OrderStepFragment

class OrderPagerAdapter(manager: FragmentManager, private val context: Context) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * FragmentPagerAdapter calls this only when it has no fragment for the position yet, and each
     * step passes an index equal to its position so the fragment knows which step it is.
     */
    override fun getItem(position: Int): Fragment {
        return when (position){
            0 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_blank),
                context.resources.getString(R.string.text_tour_enter_location),
                R.drawable.ic_pick_up, hasNext = true, isLast = false, index = 0
            )
            1 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_select_order_type),
                context.resources.getString(R.string.text_select_order_type_description),
                R.drawable.ic_order_type, hasNext = true, isLast = false, index = 1
            )
            // Pages 1 and 2 share the order-type title and differ only in description and icon;
            // pages 7 and 8 likewise share the date-time title.
            2 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_select_order_type),
                context.resources.getString(R.string.text_dedicated_order_type_description),
                R.drawable.ic_dedicated_order_type, hasNext = true, isLast = false, index = 2
            )
            // The flags are set per page, not by position order: pages 3, 4, 7, 8 and 9 have
            // hasNext false and isLast true, while pages 5 and 6 between them have hasNext true
            // again.
            3 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_select_multiple_vendors_title),
                context.resources.getString(R.string.text_select_multiple_vendors_description),
                R.drawable.ic_select_vehicle_type, hasNext = false, isLast = true, index = 3
            )
            4 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_select_multiple_vehicles_title),
                context.resources.getString(R.string.text_select_multiple_vehicles_description),
                R.drawable.ic_vehicle_numbers, hasNext = false, isLast = true, index = 4
            )
            5 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_vehicles_selected_title),
                context.resources.getString(R.string.text_vehicles_selected_description),
                R.drawable.ic_selected_vehicle_type, hasNext = true, isLast = false, index = 5
            )
            6 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_vehicle_type_title),
                context.resources.getString(R.string.text_vehicle_type_description),
                R.drawable.ic_vehicle_type_extended, hasNext = true, isLast = false, index = 6
            )
            7 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_date_time_title),
                context.resources.getString(R.string.text_date_description),
                R.drawable.ic_date_picker, hasNext = false, isLast = true, index = 7
            )
            8 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_date_time_title),
                context.resources.getString(R.string.text_time_description),
                R.drawable.ic_time_picker, hasNext = false, isLast = true, index = 8
            )
            9 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_instructions_title),
                context.resources.getString(R.string.text_instructions_description),
                R.drawable.ic_instructions, hasNext = false, isLast = true, index = 9
            )
            // The confirmation page sets both hasNext and isLast false, whereas every earlier page
            // has exactly one of the two set true.
            10 -> OrderStepFragment.OrderStepFactory(
                context.resources.getString(R.string.text_order_confirmation_title),
                context.resources.getString(R.string.text_order_confirmation_description),
                R.drawable.ic_confirm_order, hasNext = false, isLast = false, index = 10
            )
            else -> null
        }!!
    }

    /**
     * Must equal the number of branches in getItem. Raising it without adding a branch crashes when the
     * new position is requested.
     */
    override fun getCount(): Int = 11
}
