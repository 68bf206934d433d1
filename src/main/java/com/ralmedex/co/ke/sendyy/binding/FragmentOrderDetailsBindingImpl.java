/*
 * Shows one displayText string in six text views of the order-details screen: tvPaymentMethod and
 * tvDetailA to tvDetailE. The public constructor has mapBindings fill a thirty-slot array, with
 * slots 10 to 29 found by view id and slots 0 to 9 filled without one. The private constructor
 * passes twenty-six views to FragmentOrderDetailsBinding and keeps the rest in private fields.
 * setDisplayText and invalidateAll set bits in dirtyFlags and request a rebind, and
 * executeBindings clears them and writes the string into all six views at once.
 */
package com.ralmedex.co.ke.sendyy.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public class FragmentOrderDetailsBindingImpl extends FragmentOrderDetailsBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes =
      null;

  /**
   * Keys are layout ids and values are slots in the bindings array. Every view listed here is only
   * passed on and is never given a value by this class.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.fabBack, 10);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvOrderNumber, 11);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.ivVendorIcon, 12);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvVendorName, 13);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvTime, 14);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvPickupName, 15);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.linearLayoutOrderDestinationContainer, 16);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvBaseFeeText, 17);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvBaseFee, 18);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tv2, 19);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvDistanceCost, 20);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvDestinationsCostText, 21);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvDestinationsCost, 22);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvInsuranceCostText, 23);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvInsuranceCost, 24);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.llHour, 25);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tv5, 26);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvHours, 27);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvTotalCost, 28);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.llDeliveryDocsViewHolder, 29);
  }

  // views
  private final LinearLayout rootLayout;
  private final LinearLayout layoutHeader;
  private final LinearLayout layoutSummary;
  private final TextView tvPaymentMethod;

  public FragmentOrderDetailsBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 30 is the array length, covering slots 0 to 29; an index above 29 in either constructor
    // would fall outside it.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 30, sIncludes, sViewsWithIds));
  }
  private FragmentOrderDetailsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Casts follow the base constructor's parameter order, so bindings[9] goes in as
    // llDistanceFees and bindings[29] as llDeliveryDocsViewHolder, matching the sViewsWithIds
    // entry for that id.
    super(bindingComponent, root, 0
      , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[10]
      , (android.widget.ImageView) bindings[12]
      , (android.widget.LinearLayout) bindings[16]
      , (android.widget.LinearLayout) bindings[9]
      , (android.widget.LinearLayout) bindings[29]
      , (android.widget.LinearLayout) bindings[25]
      , (android.widget.TextView) bindings[19]
      , (android.widget.TextView) bindings[26]
      , (android.widget.TextView) bindings[18]
      , (android.widget.TextView) bindings[17]
      , (android.widget.TextView) bindings[3]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[5]
      , (android.widget.TextView) bindings[6]
      , (android.widget.TextView) bindings[7]
      , (android.widget.TextView) bindings[22]
      , (android.widget.TextView) bindings[21]
      , (android.widget.TextView) bindings[20]
      , (android.widget.TextView) bindings[27]
      , (android.widget.TextView) bindings[24]
      , (android.widget.TextView) bindings[23]
      , (android.widget.TextView) bindings[11]
      , (android.widget.TextView) bindings[15]
      , (android.widget.TextView) bindings[14]
      , (android.widget.TextView) bindings[28]
      , (android.widget.TextView) bindings[13]
      );
    // Each view taken from slots 0 to 9 has its tag set to null once the array is built. Views
    // from sViewsWithIds are not touched.
    this.llDistanceFees.setTag(null);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.layoutHeader = (android.widget.LinearLayout) bindings[1];
    this.layoutHeader.setTag(null);
    this.layoutSummary = (android.widget.LinearLayout) bindings[2];
    this.layoutSummary.setTag(null);
    // Slot 8 is kept only in this private field, which executeBindings uses to set the payment
    // text.
    this.tvPaymentMethod = (android.widget.TextView) bindings[8];
    this.tvPaymentMethod.setTag(null);
    this.tvDetailA.setTag(null);
    this.tvDetailB.setTag(null);
    this.tvDetailC.setTag(null);
    this.tvDetailD.setTag(null);
    this.tvDetailE.setTag(null);
    setRootTag(root);
    // Starts with flag 0x2, so the six views get their first text on the first pass: the set
    // string, or null if none was set.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }
  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  /**
   * Only id 1 is accepted, the same number setDisplayText passes to notifyPropertyChanged; any
   * other id returns false and changes nothing.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // 1 is the displayText variable id
    if (1 == variableId) {
      setDisplayText((java.lang.String) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copying and clearing the flags under the lock keeps a setDisplayText made during this pass
    // as a set bit for the next pass.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String displayText = mDisplayText;

    // Example: setDisplayText leaves flags at 0x1 and invalidateAll leaves them at 0x2. Either
    // value ANDed with 0x3 is non-zero, so all six views receive the same string.
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPaymentMethod, displayText);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDetailA, displayText);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDetailB, displayText);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDetailC, displayText);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDetailD, displayText);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvDetailE, displayText);
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): displayText
      flag 1 (0x2L): null
    flag mapping end*/
  @Override
  public void setDisplayText(java.lang.String DisplayText) {
    // The field is written before the lock, and then bit 0x1 is ORed in, so it adds to a pending
    // 0x2 rather than replacing it.
    this.mDisplayText = DisplayText;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

}
