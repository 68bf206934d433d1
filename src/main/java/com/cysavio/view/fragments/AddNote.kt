/*
 * Collects a free-text note for an order in one of MainActivity's bottom sheets. Both buttons run
 * submitNote, which trims the text and passes it through bottomSheetUtils to the order fragment,
 * then collapses the sheet and hides the keyboard. The activity reference is set only in
 * setupListeners, which onViewCreated calls, and analytics is filled by the injection in
 * onCreateView. Clicks therefore rely on both steps having run.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity

class AddNote : Fragment(), View.OnClickListener {
    private var activity: MainActivity? = null
    lateinit var analytics: AnalyticsTracker

    private fun dismissNoteSheet() {
        activity?.bottomSheetUtils?.let { it.collapseBottomSheet(it.getBottomSheet(R.id.bsAddNote)) }
        Utils.hideKeyboard(activity!!)
    }

    // Notes of three characters or fewer are rejected and clear the order's note
    private fun submitNote() {
        val addNoteEt = requireView().findViewById<EditText>(R.id.etNote)
        // Trimming drops every character at or below a space, so "  abcd " becomes "abcd" (length
        // 4) and is accepted, while "  ab  " becomes "ab" and is rejected.
        val note = addNoteEt.text.toString().trim { it <= ' ' }
        if (note.length > 3) {
            analytics.trackEvent("Add A Note")
            activity?.bottomSheetUtils?.orderFragment?.setNote(note)
            dismissNoteSheet()
        } else {
            activity?.bottomSheetUtils?.orderFragment?.setNote(null)
            Utils.showMessage(context, R.string.text_note_error)
        }
    }

    private fun setupListeners() {
        activity = getActivity() as MainActivity?
        requireView().findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.bAddNote).setOnClickListener(this)
    }

    fun clearNote() {
        val addNoteEt = requireView().findViewById<EditText>(R.id.etNote)
        addNoteEt.text.clear()
    }

    override fun onClick(view: View) {
        when(view.id){
            R.id.llBack -> {
                analytics.trackEvent("Go Back")
                // Leaving with a short note clears the order's note and shows the error before the
                // sheet closes. With a valid note, the sheet is collapsed inside submitNote and
                // again on the next line.
                submitNote()
                dismissNoteSheet() }
            R.id.bAddNote -> { submitNote() }
        }
    }

    lateinit var rootView: View
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_add_note, container, false)
        Utils.component?.inject(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    fun showNoteInput() {
        // Resize mode shrinks the window for the keyboard so the field stays visible. Focus is
        // requested before the keyboard is shown.
        getActivity()?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        requireView().findViewById<EditText>(R.id.etNote).requestFocus()

        Utils.showKeyboard(activity)
    }
}
