/*
 * Runs a screen where the user rates the rider of a delivery from one to five stars, can pick
 * feedback chips and then submits the rating. showPendingDelivery is the entry point:
 * bindPendingDelivery fills the order number, rider photo, name and message from a JSON object,
 * and observeTags loads the feedback tags from the activity-scoped OrderViewModel. parseTags
 * stores one tag list per star value and first shows the four-star chips. Each star change
 * rebuilds the chips for that value, and each chip toggle rebuilds selectedTags. The submit button
 * sends the stars, the title text and the selected tags, then either opens the Play Store prompt
 * or collapses the bottom sheets. setupViews, run from onViewCreated, creates viewModel and
 * chipGroup, so showPendingDelivery only works after the view exists.
 */
package com.cysavio.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.api.entities.ResultStatus as Status
import app.network.callbacks.OrderViewModel
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ralmedex.co.ke.sendyy.R
import com.cysavio.classes.others.AnalyticsTracker
import com.cysavio.utilities.StorageUtils
import com.cysavio.utilities.Utils
import com.cysavio.view.activities.MainActivity
import com.willy.ratingbar.BaseRatingBar
import io.sentry.Sentry
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_rate_driver.*
import org.json.JSONException
import timber.log.Timber

/**
 * Serves as its own click and rating listener. One ChipGroup is reused: each rebuild empties it,
 * detaches it from flChipContainer and adds it back.
 */
class RateDriver : Fragment(), View.OnClickListener, BaseRatingBar.OnRatingChangeListener {

    /**
     * These arrays hold the tags for star values 1 to 5. Each stays null until parseTags sees an
     * entry for that value, and a null array makes its rating show no chips.
     */
    private var terribleTags: Array<String>? = null
    private var badTags: Array<String>? = null
    private var okayTags: Array<String>? = null
    private var goodWithIssueTags: Array<String>? = null
    private var excellentTags: Array<String>? = null
    /**
     * Set by bindPendingDelivery. sendRating unwraps it with !!, so submitting before a delivery
     * is bound throws.
     */
    private var orderNo: String? = null
    @Inject
    lateinit var analytics: AnalyticsTracker
    lateinit var rootView: View
    /**
     * Built in code by setupViews rather than inflated from the layout.
     */
    private lateinit var chipGroup: ChipGroup

    private var mainActivity: MainActivity? = null

    private var viewModel: OrderViewModel? = null
    /**
     * Holds the texts of the checked chips. It is always rebuilt from scratch and is cleared
     * whenever the star value changes.
     */
    private val selectedTags = ArrayList<String>()


    /**
     * The fragment is the lifecycle owner. showLoadingCard(0, false) runs on every emission,
     * including statuses that the when ignores.
     */
    private fun observeTags() {
        viewModel?.getRatingTags()?.observe(this, Observer {
            mainActivity?.showLoadingCard(0, false)
            when (it.status) {
                Status.SUCCESS -> {
                    // Assumes a SUCCESS result always carries a body.
                    parseTags(it.json!!)
                }

                Status.ERROR -> {
                    Utils.showMessage(activity, R.string.text_generic_error)
                    mainActivity?.bottomSheetUtils?.collapseAllBottomSheets()
                }
                else -> {}
            }
        })
    }

    /**
     * A null response is not reported. Otherwise the response is attached as the "Response"
     * context before the message is captured.
     */
    private fun reportSubmitFailure(response: JsonObject?) {
        if (response != null) {
            Sentry.configureScope { scope -> scope.setContexts("Response", response) }
            Sentry.captureMessage("Submit driver rating request failed")
        }
    }

    /**
     * Four or five stars with no stored Play Store rating collapse only the rate-driver sheet and
     * open the Play Store sheet. For example, 3 stars, or 5 stars after an earlier Play Store
     * rating, collapse every sheet.
     */
    private fun handlePlayStorePrompt(rating: Int) {
        val bottomSheetUtils = mainActivity?.bottomSheetUtils
        // Good ratings lead to the Play Store prompt unless the user has already rated the app
        if (rating >= 4 && StorageUtils.getHasRatedPlayStore() == null) {
            bottomSheetUtils?.collapseBottomSheet(bottomSheetUtils.getBottomSheet(R.id.bsRateDriver))
            mainActivity?.bottomSheetUtils?.showRatePlayStoreBottomSheet()
        } else {
            bottomSheetUtils?.collapseAllBottomSheets()
        }
    }

    private fun submitRating() {
        mainActivity?.showLoadingCard(R.string.text_submitting, true)
        val ratingBar = rbDriverRating
        // toInt truncates, so a fractional value such as 4.5 becomes 4.
        val rating = ratingBar.rating.toInt()

        sendRating(rating)

        // This runs right after the request is started, without waiting for the server's reply.
        handlePlayStorePrompt(rating)
    }

    /**
     * Expects {"tags":[{"rating":n,"tags":[...]},...]}. Ratings outside 1 to 5 are ignored, and a
     * later entry with the same rating replaces an earlier one. Values of the wrong JSON type
     * throw IllegalStateException, which is logged, and llRateDriver is then not revealed.
     */
    private fun parseTags(response: JsonObject) {
        try {
            val tags = response.get("tags")

            for (element in tags.asJsonArray) {
                val tagArray = Utils.jsonArrayToStringArray(element.asJsonObject.get("tags").asJsonArray)
                when (element.asJsonObject.get("rating").asInt) {
                    1 -> terribleTags = tagArray
                    2 -> badTags = tagArray
                    3 -> okayTags = tagArray
                    4 -> goodWithIssueTags = tagArray
                    5 -> excellentTags = tagArray
                }
            }
            // Before the user touches the stars, the four-star chips are shown by default. Their
            // toggle listeners are wired here, because onRatingChange has not run yet.
            chipGroup.removeAllViews()
            flChipContainer.removeAllViews()
            goodWithIssueTags?.forEach {
                val chip = layoutInflater.inflate(R.layout.single_chip_layout, chipGroup, false)
                (chip as Chip).text = it
                chip.id = ViewCompat.generateViewId()
                chip.setOnCheckedChangeListener { _, _ -> collectSelectedTags() }
                chipGroup.addView(chip)
            }
            flChipContainer.addView(chipGroup)
            val line = llRateDriver
            // The rating layout is revealed only after the chips are in place.
            Utils.showViewCircular(line)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    /**
     * Reads the checked ids from the group instead of tracking single toggles, so the list always
     * matches what is on screen. Two chips with the same text add that text twice.
     */
    private fun collectSelectedTags() {
        selectedTags.clear()
        val checkedChipIds = chipGroup.checkedChipIds
        for (chipId in checkedChipIds) {
            val chip = chipGroup.findViewById<Chip>(chipId)
            selectedTags.add(chip.text.toString())
        }
    }

    /**
     * A missing key makes get return null, and the following as-call then throws. Wrong types also
     * throw. RuntimeException catches both cases. Fields read before a failure, such as orderNo,
     * stay set even though the views are not updated.
     */
    private fun bindPendingDelivery(pendingDelivery: JsonObject) {
        try {
            orderNo = pendingDelivery.get("order_no").asString
            val imageUrl = pendingDelivery.get("rider_details").asJsonObject.get("full_photo_base").asString
            val riderName = pendingDelivery.get("rider_name").asString
            val title = pendingDelivery.get("msg").asString

            // The message goes to tvRatingMessage and the rider name to tvRateDriverPrompt.
            Utils.setImage(activity!!, ivDriverPicture, imageUrl)
            tvRatingMessage.text = title
            tvRateDriverPrompt.text = riderName

        } catch (e: RuntimeException) {
            Timber.e(e)
        }

    }

    private fun setupViews() {
        mainActivity = activity as MainActivity?
        viewModel = ViewModelProviders.of(mainActivity!!).get(OrderViewModel::class.java)
        chipGroup = ChipGroup(requireContext())
        rbDriverRating.setOnRatingChangeListener(this)
        bHelp.setOnClickListener(this)
        bRateDriver.setOnClickListener(this)
    }

    private fun sendRating(rating: Int) {
        val jsonArray = JsonArray()
        for (tag in selectedTags)
            jsonArray.add(tag)
        // The title sent is the label that onRatingChange wrote for the current star value. A
        // success message appears only when the reply's "status" is true. A false status shows
        // nothing. A missing or non-boolean status lands in the catch, which shows the generic
        // error and reports the reply to Sentry.
        viewModel?.rateDriver(orderNo!!, rating, tvDriverRatingTitle.text.toString(), jsonArray)?.observe(this, Observer {
            mainActivity?.showLoadingCard(0, false)
            when (it.status) {
                Status.SUCCESS -> {
                    if (it.json != null) {
                        try {
                            if (it.json!!.get("status").asBoolean) {
                                Utils.showMessage(activity, R.string.text_rating_successful)
                            }
                        } catch (e: RuntimeException) {
                            Utils.showMessage(activity, R.string.text_generic_error)
                            Timber.e(e)
                            reportSubmitFailure(it.json)
                        }
                    } else {
                        reportSubmitFailure(it.json)
                        Utils.showMessage(activity, R.string.text_generic_error)
                    }
                }

                Status.ERROR -> {
                    Utils.showMessage(activity, R.string.text_generic_error)
                }
                else -> {}
            }
        })
    }

    /**
     * Chips are rebuilt from scratch, so the old selection is dropped first. Values 1 to 3 show
     * the help button, and 4 or 5 hide it. Any other value, such as 0, leaves an empty chip group
     * and keeps the previous title and help button.
     */
    override fun onRatingChange(baseRatingBar: BaseRatingBar, rating: Float) {
        selectedTags.clear()
        chipGroup.removeAllViews()
        flChipContainer.removeAllViews()
        when (rating.toInt()) {
            1 -> {
                terribleTags?.forEach {
                    val chip = layoutInflater.inflate(R.layout.single_chip_layout, chipGroup, false)
                    (chip as Chip).text = it
                    chip.id = ViewCompat.generateViewId()
                    chipGroup.addView(chip)
                }
                Utils.showView(bHelp)
                tvDriverRatingTitle.setText(R.string.text_terrible)
            }
            2 -> {
                badTags?.forEach {
                    val chip = layoutInflater.inflate(R.layout.single_chip_layout, chipGroup, false)
                    (chip as Chip).text = it
                    chip.id = ViewCompat.generateViewId()
                    chipGroup.addView(chip)
                }
                Utils.showView(bHelp)
                tvDriverRatingTitle.setText(R.string.text_bad)
            }
            3 -> {
                okayTags?.forEach {
                    val chip = layoutInflater.inflate(R.layout.single_chip_layout, chipGroup, false)
                    (chip as Chip).text = it
                    chip.id = ViewCompat.generateViewId()
                    chipGroup.addView(chip)
                }
                Utils.showView(bHelp)
                tvDriverRatingTitle.setText(R.string.text_okay)
            }
            4 -> {
                goodWithIssueTags?.forEach {
                    val chip = layoutInflater.inflate(R.layout.single_chip_layout, chipGroup, false)
                    (chip as Chip).text = it
                    chip.id = ViewCompat.generateViewId()
                    chipGroup.addView(chip)
                }
                Utils.hideView(bHelp)
                tvDriverRatingTitle.setText(R.string.text_good_with_issue)
            }
            5 -> {
                excellentTags?.forEach {
                    val chip = layoutInflater.inflate(R.layout.single_chip_layout, chipGroup, false)
                    (chip as Chip).text = it
                    chip.id = ViewCompat.generateViewId()
                    chipGroup.addView(chip)
                }
                Utils.hideView(bHelp)
                tvDriverRatingTitle.setText(R.string.text_excellent)
            }
        }
        flChipContainer.addView(chipGroup)
        // Keep the selected tags in sync with the checked chips
        for (counter in 0 until chipGroup.childCount) {
            (chipGroup.getChildAt(counter) as? Chip)?.setOnCheckedChangeListener { buttonView, isChecked ->
                collectSelectedTags()
            }
        }
    }

    /**
     * Dispatches by view id. Help records the "Open Help Page" event through the injected tracker
     * before opening the chat.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.bHelp -> {
                analytics.trackEvent("Open Help Page")
                Utils.openFreshChat(requireActivity())
            }

            R.id.bRateDriver -> {
                submitRating()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The style is applied over the context theme before the fragment layout and the chips are
        // inflated.
        requireContext().theme.applyStyle(R.style.MaterialTheme, true)
        rootView = inflater.inflate(R.layout.fragment_rate_driver, container, false)
        // Injection fills analytics, which onClick uses.
        Utils.getComponent()?.inject(this)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Called from outside once the view exists. The loading card shown here is hidden by the tag
     * observer when a result arrives.
     */
    fun showPendingDelivery(pendingDelivery: JsonObject) {
        mainActivity?.showLoadingCard(R.string.text_loading_order, true)
        bindPendingDelivery(pendingDelivery)
        observeTags()
    }

}
