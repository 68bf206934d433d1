/*
 * Feeds BizCategory items to a spinner or list, building both the closed view and every drop-down
 * row through one helper that fills two text views from each category.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.model.BizCategory

class BizCategoryAdapter(private val mContext: Context,
		private val resource: Int, private val objects: List<BizCategory>) : ArrayAdapter<BizCategory>(mContext, resource, 0, objects) {
	private val inflater: LayoutInflater = LayoutInflater.from(mContext)

	private fun createItemView(position: Int, convertView: View?, parent: ViewGroup): View {
		// Inflates a new view on every call and ignores convertView, so rows are never recycled.
		val view = inflater.inflate(resource, parent, false)
		val text1 = view.findViewById<TextView>(R.id.text1)
		val text2 = view.findViewById<TextView>(R.id.txt2)
		// Only the second and third components are used: the third goes to text1 and the second to
		// txt2, each with a leading space.
		val (_, key, name) = objects[position]
		text1.text = " $name"
		text2.text = " $key"
		return view
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		return createItemView(position, convertView, parent)
	}

	override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
		return createItemView(position, convertView, parent)
	}

}
