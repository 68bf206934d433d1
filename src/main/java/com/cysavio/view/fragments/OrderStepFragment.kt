/*
 * Builds and shows one step page entirely from arguments fixed when the page is created.
 * OrderStepFactory packs the title, description, drawable id, two button flags and the page index
 * into the fragment's Bundle. onCreateView inflates the layout, and onViewCreated reads the Bundle
 * back to fill the texts and the image and to set up the two buttons. The page keeps no other
 * state, so the framework can rebuild it after recreation from the same arguments.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ralmedex.co.ke.sendyy.R

/**
 * One page of the app tour: a title, a description and an illustration. A page with a next step
 * offers Next, which turns the tour's pager to the following page; a last page offers Finish,
 * which closes the tour.
 */
class OrderStepFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_order_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the page was created without arguments, for example by a
        // plain constructor call instead of OrderStepFactory, because every value below comes from
        // that Bundle.
        val args = requireArguments()
        // Read once here and captured by the Next listener below; a missing key reads as 0.
        val index = args.getInt(ARG_INDEX)
        view.findViewById<TextView>(R.id.tvStepTitle).text = args.getString(ARG_TITLE)
        view.findViewById<TextView>(R.id.tvStepDescription).text = args.getString(ARG_DESCRIPTION)
        view.findViewById<ImageView>(R.id.ivStepIcon).setImageResource(args.getInt(ARG_ICON))

        val next = view.findViewById<Button>(R.id.btnStepNext)
        // The two flags are independent, so a page can show both buttons or neither; GONE, unlike
        // INVISIBLE, also frees the button's space.
        next.visibility = if (args.getBoolean(ARG_HAS_NEXT)) View.VISIBLE else View.GONE
        next.setOnClickListener {
            // The pager is looked up in the host activity, not in this page, so Next works only
            // when the activity's layout has a ViewPager with id viewPager; if none is found, ?.
            // makes the tap do nothing. For index 2, the pager moves to item 3.
            requireActivity().findViewById<ViewPager>(R.id.viewPager)?.currentItem = index + 1
        }
        val finish = view.findViewById<Button>(R.id.btnStepFinish)
        finish.visibility = if (args.getBoolean(ARG_IS_LAST)) View.VISIBLE else View.GONE
        // Finish closes the whole host activity, not just this page.
        finish.setOnClickListener { requireActivity().finish() }
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_DESCRIPTION = "description"
        private const val ARG_ICON = "icon"
        private const val ARG_HAS_NEXT = "has_next"
        private const val ARG_IS_LAST = "is_last"
        private const val ARG_INDEX = "index"

        /**
         * Fragments are recreated through their no-argument constructor, so the values travel in
         * arguments, which the framework keeps and restores, rather than in constructor
         * parameters.
         */
        fun OrderStepFactory(
            title: String,
            description: String,
            @DrawableRes icon: Int,
            hasNext: Boolean,
            isLast: Boolean,
            index: Int
        ): OrderStepFragment {
            val fragment = OrderStepFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putString(ARG_DESCRIPTION, description)
                putInt(ARG_ICON, icon)
                putBoolean(ARG_HAS_NEXT, hasNext)
                putBoolean(ARG_IS_LAST, isLast)
                putInt(ARG_INDEX, index)
            }
            return fragment
        }
    }
}
