// Stands in for the gigamole NavigationTabStrip widget (not served here): a plain row of title tabs tied
// to a ViewPager; the selected tab is bold, a tap turns the pager, and the pager's page selects the tab.
package com.gigamole.navigationtabstrip

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/**
 * The selection shows only as a bold title; the library's widget draws its own strip indicator
 * under the titles and animates it between tabs.
 */
class NavigationTabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), ViewPager.OnPageChangeListener {
    private var pager: ViewPager? = null
    private var pageListener: ViewPager.OnPageChangeListener? = null

    var tabIndex = -1
        set(index) {
            field = index
            for (i in 0 until childCount) (getChildAt(i) as TextView).typeface = if (i == index) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            if (index in 0 until childCount && pager?.currentItem != index) pager?.currentItem = index
        }

    fun setTitles(vararg titles: String) {
        removeAllViews()
        titles.forEachIndexed { i, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setOnClickListener { tabIndex = i }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        tabIndex = if (titles.isEmpty()) -1 else tabIndex.coerceIn(0, titles.size - 1)
    }

    fun setViewPager(viewPager: ViewPager) {
        pager?.removeOnPageChangeListener(this)
        pager = viewPager
        viewPager.addOnPageChangeListener(this)
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener?) {
        pageListener = listener
    }

    override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
        pageListener?.onPageScrolled(position, offset, offsetPixels)
    }

    override fun onPageSelected(position: Int) {
        tabIndex = position
        pageListener?.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {
        pageListener?.onPageScrollStateChanged(state)
    }
}
