/*
 * Builds a navigation drawer list whose row 0 is a user header and whose following rows are menu
 * entries, taken by index from parallel title and icon lists. The header shows the stored user's
 * name and picture. For users with two accounts it also shows a switch control, and choosing from
 * that control's popup flips the stored default account between 0 and 1 and rebinds the header at
 * once. Each holder also receives the activity and the drawer layout.
 */
package app.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.cysavio.view.views.DrawerItemHolder
import de.hdodenhof.circleimageview.CircleImageView

class NavigationAdapter(
    private val activity: MainActivity,
    private val navigationTitles: Array<String>,
    private val navigationMenuIcons: List<Int>,
    private val drawerLayout: DrawerLayout
) : RecyclerView.Adapter<DrawerItemHolder>() {

    override fun getItemCount(): Int {
        // One extra row for the header
        return navigationTitles.size + 1
    }

    // 0 is the header, 1 is a menu option
    override fun getItemViewType(position: Int): Int {
        // The type returned here reaches onCreateViewHolder as viewType and decides which layout
        // is inflated.
        return if (isHeaderPosition(position)) 0 else 1
    }

    override fun onBindViewHolder(holder: DrawerItemHolder, position: Int) {
        // Menu rows sit one below their list index because of the header, so position 1 shows
        // navigationTitles[0] and navigationMenuIcons[0]; the icon list must be at least as long
        // as the titles.
        if (holder.variant == 1) {
            holder.itemView.findViewById<TextView>(R.id.tvMenuTitle)
                .setText(navigationTitles[position - 1])
            holder.itemView
                .findViewById<ImageView>(R.id.ivMenuIcon)
                .setImageResource(navigationMenuIcons[position - 1])
        } else {
            bindUserProfile(holder.itemView)
            // The switch control is shown only when the user has two accounts; otherwise it is
            // removed from the layout with GONE.
            if (Utils.checkIfUserHasTwoAccs()) {
                applyAccountSwitchState(holder.itemView)
                holder.itemView.findViewById<LinearLayout>(R.id.ll_nav_account_switch).visibility = View.VISIBLE
                holder.itemView.findViewById<LinearLayout>(R.id.ll_nav_account_switch)
                    .setOnClickListener { showAccountMenu(holder.itemView) }
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.ll_nav_account_switch).visibility = View.GONE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawerItemHolder {
        return if (viewType == 1) {
            DrawerItemHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.row_navigation, parent, false),
                viewType,
                activity,
                drawerLayout
            )
        } else {
            DrawerItemHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.navigation_header, parent, false),
                viewType,
                activity,
                drawerLayout
            )
        }
    }

    private fun isHeaderPosition(position: Int): Boolean {
        return position == 0
    }


    /**
     * Tints the switch icon white and shows the icon and label of the current default account: 0
     * means personal, and any other value means business.
     */
    private fun applyAccountSwitchState(itemView: View) {
        Utils.changeIconColor(
            android.R.color.white,
            itemView.findViewById(R.id.iv_switch_account),
            itemView.context
        )
        if (StorageUtils.getDefaultAccount() == 0) {
            itemView.findViewById<ImageView>(R.id.iv_switch_account)
                .setImageResource(R.drawable.ic_personal_acc)
            itemView.findViewById<TextView>(R.id.tv_switch_account_name).text =
                itemView.context.getString(R.string.text_personal_account)
        } else {
            itemView.findViewById<ImageView>(R.id.iv_switch_account)
                .setImageResource(R.drawable.ic_business_acc)
            itemView.findViewById<TextView>(R.id.tv_switch_account_name).text =
                itemView.context.getString(R.string.text_business_account)
        }
    }

    private fun showAccountMenu(itemView: View) {
        val menu = PopupMenu(
            itemView.context,
            itemView.findViewById<LinearLayout>(R.id.ll_nav_account_switch)
        )
        // The popup offers the account that is not the current default: the business menu when the
        // default is 0, and the personal menu otherwise.
        if (StorageUtils.getDefaultAccount() == 0) {
            menu.inflate(R.menu.menu_biz_acc)
        } else {
            menu.inflate(R.menu.menu_personal_acc)
        }
        // Any item in the menu toggles the account, reading the stored value at click time so that
        // 0 becomes 1 and anything else becomes 0.
        menu.setOnMenuItemClickListener {
            // Toggle between the two accounts
            val defaultAccount: Int =
                if (StorageUtils.getDefaultAccount() == 0) {
                    1
                } else {
                    0
                }
            StorageUtils.setDefaultAccount(defaultAccount)
            // The header views are updated directly rather than through the adapter, so the name,
            // picture and switch state change as soon as the account does.
            bindUserProfile(itemView)
            applyAccountSwitchState(itemView)
            true
        }
        menu.show()
    }

    private fun bindUserProfile(itemView: View) {
        val user = StorageUtils.getUser()
        itemView.findViewById<TextView>(R.id.tvUserName).text = user?.name

        val profilePicture = user?.profilePicture
        // With no user or no picture the image is left untouched, so the view keeps whatever it
        // showed before.
        if (profilePicture != null) {
            Utils.setImage(
                activity,
                itemView.findViewById<CircleImageView>(R.id.ivProfilePicture),
                profilePicture
            )
        }
    }
}
