package testing

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.country.picker.R
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowDialog
import java.security.Permission

/**
 * Records the process exit the app asks for (it ends the process after a login to restart clean)
 * instead of ending the test JVM: the exit call throws at the app's call site.
 */
class ExitRule : ExternalResource() {
    @Volatile
    var status: Int? = null
    private var previous: SecurityManager? = null

    override fun before() {
        previous = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit($code)")
            }
        })
    }

    override fun after() = System.setSecurityManager(previous)
}

/** Taps the row of the open country picker dialog whose name starts with [name]. */
@Suppress("UNCHECKED_CAST")
fun pickCountry(name: String) {
    val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.country_list)
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    for (position in 0 until adapter.itemCount) {
        val row = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.itemView
        if (row.findViewById<TextView>(R.id.country_name).text.startsWith(name)) {
            row.findViewById<View>(R.id.country_container).performClick()
            return
        }
    }
    throw AssertionError("$name is not offered")
}

/**
 * The open phone dialog once it has handled the code request's answer, as a user finds it when the
 * text has come: the dialog then disables its number field, and a typed code is verified.
 */
fun FragmentActivity.phoneDialogWithCodeSent(): View {
    fun dialog() = supportFragmentManager.findFragmentByTag("verify_phone_number")?.view
    waitUntil { dialog()?.findViewById<View>(com.ralmedex.co.ke.sendyy.R.id.etPhoneNumber)?.isEnabled == false }
    return dialog()!!
}
