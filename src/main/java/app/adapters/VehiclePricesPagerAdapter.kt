package app.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

import com.cysavio.model.VendorOptionItem
import com.cysavio.view.fragments.VehiclePricesFragment

/**
 * Shows one page per inner list. Each page gets its index, the total page count and the same
 * selectedIndex.
 */
class VehiclePricesPagerAdapter
/**
 * Construct a new pager adapter
 *
 * @param fragmentManager - The fragment manager
 */
(fragmentManager: FragmentManager, private val vehiclePrices: ArrayList<ArrayList<VendorOptionItem>>, private val selectedIndex: Int) : FragmentStatePagerAdapter(fragmentManager) {


    /**
     * Return the number of fragments to display
     *
     * @return - Integer count of the number of fragments to display
     */
    override fun getCount(): Int {
        return vehiclePrices.size
    }

    /**
     * Get an instance of a fragment
     *
     * @param position - The position index
     * @return - Fragment instance
     */
    override fun getItem(position: Int): Fragment {
        val prices = vehiclePrices[position]
        return VehiclePricesFragment.newInstance(position, prices, vehiclePrices.size, selectedIndex)
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so
        // no page keeps prices from an earlier list.
        return PagerAdapter.POSITION_NONE
    }
}
