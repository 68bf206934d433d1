/*
 * Holds every visual setting for an InputFieldLayout in private fields, and also forwards each
 * change to the layout once it reports an attached input field. Setters always update the cache
 * first, so applyTo can later rebuild the whole look on a layout, for example when pushToLayout
 * hands this config back to its layout. attachView takes a field view's PaddedEditText, pads it
 * for the current box mode, adopts its hint if the config has none, and adds it to the layout. The
 * inset is computed from boxBackgroundMode at attach time, so a later mode change leaves the edit
 * text's inset as it was.
 */
package app.input.state

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import app.Dimens
import com.verygoodsecurity.vgscollect.view.InputFieldView as FieldView
import app.picker.ui.PaddedEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * Mutable configuration holder for [InputFieldLayout]. If no field view is attached yet,
 * setters only cache the value until [pushToLayout] or [applyTo] is called. After a field
 * is attached, each setter writes through to the layout.
 */
class InputFieldConfig(private val layout: InputFieldLayout) : StateApplier {

  /**
   * Helper text and error are cached like the fields below and replayed by applyTo; their getters
   * return the cached value, not what the layout currently shows.
   */
  private var helperText: String? = null
  private var error: CharSequence? = null

  // Cached values used by applyTo() to rebuild state.
  private var typeface: Typeface? = null
  private var hint: CharSequence? = null
  private var hintEnabled: Boolean = true
  private var hintAnimationEnabled: Boolean = true
  private var hintTextColor: ColorStateList? = null
  /**
   * The default NONE makes applyTo skip box background color, stroke color and corner radii until
   * another mode is set.
   */
  private var boxBackgroundMode: Int = TextInputLayout.BOX_BACKGROUND_NONE
  private var boxBackgroundColor: Int = 0
  private var boxStrokeColor: Int = 0
  private var boxCornerRadiusTopStart: Float = 0f
  private var boxCornerRadiusTopEnd: Float = 0f
  private var boxCornerRadiusBottomStart: Float = 0f
  private var boxCornerRadiusBottomEnd: Float = 0f
  private var counterEnabled: Boolean = false
  /**
   * Starts at -1 and is pushed unchanged to the target's counterMaxLength by applyTo.
   */
  private var counterMaxLength: Int = -1
  private var counterOverflowTextAppearance: Int = 0
  private var counterTextAppearance: Int = 0
  private var helperTextTextAppearance: Int = 0
  private var errorTextAppearance: Int = 0
  private var hintTextAppearance: Int = 0
  /**
   * Drawable resource ids use 0 for none; applyTo skips the end icon and password toggle drawables
   * at 0 but always pushes the start icon id, even 0.
   */
  private var startIconDrawable: Int = 0
  private var startIconTintList: ColorStateList? = null
  private var startIconOnClickListener: android.view.View.OnClickListener? = null
  private var endIconDrawable: Int = 0
  private var endIconMode: Int = TextInputLayout.END_ICON_NONE
  private var endIconOnClickListener: android.view.View.OnClickListener? = null
  private var endIconTintList: ColorStateList? = null
  private var endIconTintMode: android.graphics.PorterDuff.Mode? = null
  private var passwordVisibilityToggleEnabled: Boolean = false
  private var passwordVisibilityToggleDrawable: Int = 0
  private var passwordVisibilityToggleTintList: ColorStateList? = null
  private var paddingLeft: Int = 0
  private var paddingTop: Int = 0
  private var paddingRight: Int = 0
  private var paddingBottom: Int = 0
  private var startPadding: Int = 0
  private var endPadding: Int = 0

  fun getPaddingBottom(): Int = this.paddingBottom

  fun getEndPadding(): Int = this.endPadding

  fun getEndIconMode(): Int = this.endIconMode

  fun getError(): CharSequence? = this.error

  fun getHelperText(): String? = helperText

  fun getHint(): CharSequence? = this.hint

  fun getHintTextColor(): ColorStateList? = this.hintTextColor

  fun getPaddingLeft(): Int = this.paddingLeft

  fun getPaddingRight(): Int = this.paddingRight

  fun getStartPadding(): Int = this.startPadding

  fun getPaddingTop(): Int = this.paddingTop

  fun getTypeface(): Typeface? = this.typeface

  /**
   * Each setter checks this on every call, so whether a change reaches the layout depends on the
   * layout's state at that moment.
   */
  fun isAttached(): Boolean = layout.isInputFieldAttached()

  /**
   * Hands this config to the layout, which decides how to apply it; setters alone never replay
   * earlier cached values.
   */
  fun pushToLayout() {
    layout.applyConfig(this)
  }

  fun setBoxBackgroundColor(value: Int) {
    boxBackgroundColor = value
    if (isAttached()) layout.setBoxBackgroundColor(value)
  }

  fun setBoxBackgroundMode(value: Int) {
    boxBackgroundMode = value
    if (isAttached()) layout.setBoxBackgroundMode(value)
  }

  fun setBoxCornerRadiusBottomEnd(value: Float) {
    boxCornerRadiusBottomEnd = value
    // All four cached radii are resent so the other corners keep their values; for example, a
    // top-start of 8f set earlier survives setting bottom-end to 4f.
    if (isAttached()) layout.setBoxCornerRadii(boxCornerRadiusTopStart, boxCornerRadiusTopEnd, boxCornerRadiusBottomStart, value)
  }

  fun setBoxCornerRadiusBottomStart(value: Float) {
    boxCornerRadiusBottomStart = value
    if (isAttached()) layout.setBoxCornerRadii(boxCornerRadiusTopStart, boxCornerRadiusTopEnd, value, boxCornerRadiusBottomEnd)
  }

  fun setBoxCornerRadiusTopEnd(value: Float) {
    boxCornerRadiusTopEnd = value
    if (isAttached()) layout.setBoxCornerRadii(boxCornerRadiusTopStart, value, boxCornerRadiusBottomStart, boxCornerRadiusBottomEnd)
  }

  fun setBoxCornerRadiusTopStart(value: Float) {
    boxCornerRadiusTopStart = value
    if (isAttached()) layout.setBoxCornerRadii(value, boxCornerRadiusTopEnd, boxCornerRadiusBottomStart, boxCornerRadiusBottomEnd)
  }

  fun setBoxStrokeColor(value: Int) {
    boxStrokeColor = value
    if (isAttached()) layout.setBoxStrokeColor(value)
  }

  fun setCounterEnabled(value: Boolean) {
    counterEnabled = value
    if (isAttached()) layout.setCounterEnabled(value)
  }

  fun setCounterMaxLength(value: Int) {
    counterMaxLength = value
    if (isAttached()) layout.setCounterMaxLength(value)
  }

  fun setCounterOverflowTextAppearance(value: Int) {
    counterOverflowTextAppearance = value
    if (isAttached()) layout.setCounterOverflowTextAppearance(value)
  }

  fun setCounterTextAppearance(value: Int) {
    counterTextAppearance = value
    if (isAttached()) layout.setCounterTextAppearance(value)
  }

  fun setEndIconDrawable(value: Int) {
    endIconDrawable = value
    if (isAttached()) layout.setEndIconDrawable(value)
  }

  fun setEndIconMode(value: Int) {
    endIconMode = value
    if (isAttached()) layout.setEndIconMode(value)
  }

  fun setEndIconOnClickListener(value: android.view.View.OnClickListener?) {
    endIconOnClickListener = value
    if (isAttached()) layout.setEndIconOnClickListener(value)
  }

  fun setEndIconTintList(value: ColorStateList?) {
    endIconTintList = value
    if (isAttached()) layout.setEndIconTintList(value)
  }

  fun setError(value: CharSequence?) {
    error = value
    if (isAttached()) layout.error = value
  }

  fun setErrorTextAppearance(value: Int) {
    errorTextAppearance = value
    if (isAttached()) layout.setErrorTextAppearance(value)
  }

  fun setHelperText(value: String?) {
    helperText = value
    if (isAttached()) layout.helperText = value
  }

  fun setHelperTextTextAppearance(value: Int) {
    helperTextTextAppearance = value
    if (isAttached()) layout.setHelperTextTextAppearance(value)
  }

  fun setHint(value: CharSequence?) {
    hint = value
    if (isAttached()) layout.hint = value
  }

  fun setHintAnimationEnabled(value: Boolean) {
    hintAnimationEnabled = value
    if (isAttached()) layout.isHintAnimationEnabled = value
  }

  fun setHintEnabled(value: Boolean) {
    hintEnabled = value
    if (isAttached()) layout.isHintEnabled = value
  }

  fun setHintTextAppearance(value: Int) {
    hintTextAppearance = value
    if (isAttached()) layout.setHintTextAppearance(value)
  }

  fun setHintTextColor(value: ColorStateList?) {
    hintTextColor = value
    // A null color is cached but not pushed, so the layout keeps its previous hint color; applyTo
    // likewise skips a null color.
    if (isAttached() && value != null) layout.setHintTextColor(value)
  }

  fun setPasswordVisibilityToggleDrawable(value: Int) {
    passwordVisibilityToggleDrawable = value
    if (isAttached()) layout.setPasswordVisibilityToggleDrawable(value)
  }

  fun setPasswordVisibilityToggleEnabled(value: Boolean) {
    passwordVisibilityToggleEnabled = value
    if (isAttached()) layout.isPasswordVisibilityToggleEnabled = value
  }

  fun setPasswordVisibilityToggleTintList(value: ColorStateList?) {
    passwordVisibilityToggleTintList = value
    if (isAttached()) layout.setPasswordVisibilityToggleTintList(value)
  }

  fun setPaddingBottom(value: Int) {
    paddingBottom = value
    // Padding is always sent as the full left, top, right, bottom set from the cache, so changing
    // one side reapplies the other three.
    if (isAttached()) layout.setPadding(paddingLeft, paddingTop, paddingRight, value)
  }

  fun setPaddingLeft(value: Int) {
    paddingLeft = value
    if (isAttached()) layout.setPadding(value, paddingTop, paddingRight, paddingBottom)
  }

  fun setPaddingRight(value: Int) {
    paddingRight = value
    if (isAttached()) layout.setPadding(paddingLeft, paddingTop, value, paddingBottom)
  }

  fun setPaddingTop(value: Int) {
    paddingTop = value
    if (isAttached()) layout.setPadding(paddingLeft, value, paddingRight, paddingBottom)
  }

  fun setStartIconDrawable(value: Int) {
    startIconDrawable = value
    if (isAttached()) layout.setStartIconDrawable(value)
  }

  fun setStartIconOnClickListener(value: android.view.View.OnClickListener?) {
    startIconOnClickListener = value
    if (isAttached()) layout.setStartIconOnClickListener(value)
  }

  fun setStartIconTintList(value: ColorStateList?) {
    startIconTintList = value
    if (isAttached()) layout.setStartIconTintList(value)
  }

  fun setTypeface(value: Typeface?) {
    typeface = value
    // As with hint text color, a null typeface only clears the cache; the layout keeps the
    // typeface it had.
    if (isAttached() && value != null) layout.typeface = value
  }

  /**
   * Applies the cached field state to [target]. Padding, box corner radii and helper text
   * are written to this config's own layout.
   */
  override fun applyTo(target: InputFieldLayout?) {
    // A null target makes this return before anything is applied, including the writes to this
    // config's own layout.
    if (target == null) return
    typeface?.let { target.typeface = it }
    target.isHintEnabled = hintEnabled
    target.isHintAnimationEnabled = hintAnimationEnabled
    target.hint = this.hint
    layout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    hintTextColor?.let { target.setHintTextColor(it) }
    target.setBoxBackgroundMode(boxBackgroundMode)
    // Box colors and radii only matter when a box is drawn, so mode NONE leaves them untouched on
    // the target.
    if (boxBackgroundMode != TextInputLayout.BOX_BACKGROUND_NONE) {
      target.setBoxBackgroundColor(boxBackgroundColor)
      target.setBoxStrokeColor(boxStrokeColor)
      layout.setBoxCornerRadii(boxCornerRadiusTopStart, boxCornerRadiusTopEnd, boxCornerRadiusBottomStart, boxCornerRadiusBottomEnd)
    }
    target.error = error
    target.isPasswordVisibilityToggleEnabled = passwordVisibilityToggleEnabled
    // Zero means no drawable was chosen, so the target keeps its current toggle drawable.
    if (passwordVisibilityToggleDrawable != 0) {
      target.setPasswordVisibilityToggleDrawable(passwordVisibilityToggleDrawable)
    }
    target.setPasswordVisibilityToggleTintList(passwordVisibilityToggleTintList)
    target.isCounterEnabled = counterEnabled
    target.counterMaxLength = counterMaxLength
    target.setStartIconDrawable(startIconDrawable)
    target.setStartIconOnClickListener(startIconOnClickListener)
    target.setStartIconTintList(startIconTintList)
    if (endIconDrawable != 0) {
      target.setEndIconDrawable(endIconDrawable)
    }
    // With the end icon locked, the target is forced into password-toggle mode and the else branch
    // is skipped, so the end icon listener, tints and mode, the helper text and all five text
    // appearances stay as they were.
    if (target.isEndIconLocked()) {
      target.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE)
    } else {
      target.setEndIconOnClickListener(endIconOnClickListener)
      endIconTintMode?.let { target.setEndIconTintMode(it) }
      endIconTintList?.let { target.setEndIconTintList(it) }
      target.setEndIconMode(endIconMode)
      layout.setHelperText(helperText)
      // Text appearance ids are pushed even when 0, unlike the drawable ids above.
      target.setCounterOverflowTextAppearance(counterOverflowTextAppearance)
      target.setCounterTextAppearance(counterTextAppearance)
      target.setHelperTextTextAppearance(helperTextTextAppearance)
      target.setErrorTextAppearance(errorTextAppearance)
      target.setHintTextAppearance(hintTextAppearance)
    }
  }

  /**
   * Extracts the field view from [fieldView] (if available), pads it for the current box mode,
   * takes over its hint when none is set and attaches it to the layout.
   */
  fun attachView(fieldView: FieldView?) {
    // If the field view is null, or its view is not a PaddedEditText, the let yields null and the
    // elvis returns before anything is added.
    val view = (fieldView?.getView() as? PaddedEditText)?.let { editText ->
      val (leftInset, topInset) = resolveBoxPadding(boxBackgroundMode, editText.context)
      editText.setBoxPadding(leftInset, topInset)
      // Resource id 0 removes the edit text's own background.
      editText.setBackgroundResource(0)

      val currentHint = this.hint
      // For example, a null or empty config hint and an edit text hint "Card number" make the
      // config hint "Card number", while a non-empty config hint is kept. Going through setHint
      // caches the value and writes it through if the layout already reports attached.
      if ((currentHint == null || currentHint.isEmpty()) &&
          editText.hint?.isNotEmpty() == true) {
        setHint(editText.hint)
      }
      editText
    } ?: return

    // The view is added only after padding and hint handling, so it enters the layout already
    // configured.
    layout.addView(view)
  }

  /**
   * Returns left and top insets in whole pixels for the box mode: getDimension gives a float pixel
   * size and toInt truncates, so 12.7 becomes 12.
   */
  private fun resolveBoxPadding(boxMode: Int, context: Context): Pair<Int, Int> {
    val left = when (boxMode) {
      TextInputLayout.BOX_BACKGROUND_OUTLINE -> context.resources.getDimension(Dimens.outlineLeftInset).toInt()
      TextInputLayout.BOX_BACKGROUND_FILLED -> context.resources.getDimension(Dimens.filledLeftInset).toInt()
      TextInputLayout.BOX_BACKGROUND_NONE -> context.resources.getDimension(Dimens.noneLeftInset).toInt()
      else -> 0
    }
    // Any mode other than the three listed gets 0 for both insets.
    val top = when (boxMode) {
      TextInputLayout.BOX_BACKGROUND_OUTLINE -> context.resources.getDimension(Dimens.outlineTopInset).toInt()
      TextInputLayout.BOX_BACKGROUND_FILLED -> context.resources.getDimension(Dimens.filledTopInset).toInt()
      TextInputLayout.BOX_BACKGROUND_NONE -> context.resources.getDimension(Dimens.noneTopInset).toInt()
      else -> 0
    }
    return left to top
  }
}
