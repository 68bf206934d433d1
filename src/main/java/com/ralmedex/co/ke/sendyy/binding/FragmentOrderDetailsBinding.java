/*
 * Declares handles for the order-details screen: a back button, a vendor icon, several row
 * containers and many cost and detail text views. It also holds the displayText string that
 * FragmentOrderDetailsBindingImpl writes into some of them. The subclass hands every view to the
 * constructor by position, and the constructor stores each in a final field. The string lives in
 * mDisplayText and changes only through setDisplayText.
 */
package com.ralmedex.co.ke.sendyy.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class FragmentOrderDetailsBinding extends ViewDataBinding {
  /**
   * Null until setDisplayText runs, so getDisplayText returns null before that.
   */
  protected String mDisplayText;

  public final FloatingActionButton fabBack;

  public final ImageView ivVendorIcon;

  public final LinearLayout linearLayoutOrderDestinationContainer;

  public final LinearLayout llDeliveryDocsViewHolder;

  public final LinearLayout llDistanceFees;

  public final LinearLayout llHour;

  public final TextView tv2;

  public final TextView tv5;

  public final TextView tvBaseFee;

  public final TextView tvBaseFeeText;

  public final TextView tvDetailA;

  public final TextView tvDetailB;

  public final TextView tvDetailC;

  public final TextView tvDetailD;

  public final TextView tvDetailE;

  public final TextView tvDestinationsCost;

  public final TextView tvDestinationsCostText;

  public final TextView tvDistanceCost;

  public final TextView tvHours;

  public final TextView tvInsuranceCost;

  public final TextView tvInsuranceCostText;

  public final TextView tvOrderNumber;

  public final TextView tvPickupName;

  public final TextView tvTime;

  public final TextView tvTotalCost;

  public final TextView tvVendorName;

  /**
   * Parameter order differs from field order: llDistanceFees comes before llDeliveryDocsViewHolder
   * here, though the fields list them the other way round. Callers pass views by position, so they
   * must follow this list, and because both are LinearLayout a swap raises no type error.
   */
  protected FragmentOrderDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton fabBack, ImageView ivVendorIcon,
      LinearLayout linearLayoutOrderDestinationContainer, LinearLayout llDistanceFees,
      LinearLayout llDeliveryDocsViewHolder, LinearLayout llHour, TextView tv2, TextView tv5,
      TextView tvBaseFee, TextView tvBaseFeeText, TextView tvDetailA, TextView tvDetailB,
      TextView tvDetailC, TextView tvDetailD, TextView tvDetailE, TextView tvDestinationsCost,
      TextView tvDestinationsCostText, TextView tvDistanceCost, TextView tvHours,
      TextView tvInsuranceCost, TextView tvInsuranceCostText, TextView tvOrderNumber,
      TextView tvPickupName, TextView tvTime, TextView tvTotalCost, TextView tvVendorName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fabBack = fabBack;
    this.ivVendorIcon = ivVendorIcon;
    this.linearLayoutOrderDestinationContainer = linearLayoutOrderDestinationContainer;
    // Receives the fifth view argument, not the fourth, because of the parameter order above.
    this.llDeliveryDocsViewHolder = llDeliveryDocsViewHolder;
    this.llDistanceFees = llDistanceFees;
    this.llHour = llHour;
    this.tv2 = tv2;
    this.tv5 = tv5;
    this.tvBaseFee = tvBaseFee;
    this.tvBaseFeeText = tvBaseFeeText;
    this.tvDetailA = tvDetailA;
    this.tvDetailB = tvDetailB;
    this.tvDetailC = tvDetailC;
    this.tvDetailD = tvDetailD;
    this.tvDetailE = tvDetailE;
    this.tvDestinationsCost = tvDestinationsCost;
    this.tvDestinationsCostText = tvDestinationsCostText;
    this.tvDistanceCost = tvDistanceCost;
    this.tvHours = tvHours;
    this.tvInsuranceCost = tvInsuranceCost;
    this.tvInsuranceCostText = tvInsuranceCostText;
    this.tvOrderNumber = tvOrderNumber;
    this.tvPickupName = tvPickupName;
    this.tvTime = tvTime;
    this.tvTotalCost = tvTotalCost;
    this.tvVendorName = tvVendorName;
  }

  public String getDisplayText() {
    return mDisplayText;
  }

  /**
   * FragmentOrderDetailsBindingImpl stores the text, sets a dirty bit and schedules a rebind.
   */
  public abstract void setDisplayText(String displayText);
}
