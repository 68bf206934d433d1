/*
 * Declares the view handles and the user variable for the language-change screen, while
 * ActivityChangeLanguageBindingImpl does the binding. The subclass constructor hands in every view
 * by position, and this class stores each one in a final field. The UserItem being shown lives in
 * mUser and is replaced only through the abstract setUser.
 */
package com.ralmedex.co.ke.sendyy.binding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.cysavio.model.UserItem;

public abstract class ActivityChangeLanguageBinding extends ViewDataBinding {
  /**
   * Null until the subclass's setUser first runs, so getUser returns null before that.
   */
  protected UserItem mUser;

  public final CardView cardSelectLanguage;

  public final View include;

  public final RadioGroup radioGroup;

  public final RadioButton rbEnglish;

  public final RadioButton rbFrench;

  public final TextView tvCancelSelectLanguage;

  public final TextView tvLanguageLabel;

  public final TextView tvPickLanguageLabel;

  public final TextView tvSelectedLanguage;

  public final View view;

  protected ActivityChangeLanguageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardSelectLanguage, View include, RadioGroup radioGroup, RadioButton rbEnglish,
      RadioButton rbFrench, TextView tvCancelSelectLanguage, TextView tvLanguageLabel,
      TextView tvPickLanguageLabel, TextView tvSelectedLanguage, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardSelectLanguage = cardSelectLanguage;
    this.include = include;
    this.radioGroup = radioGroup;
    this.rbEnglish = rbEnglish;
    this.rbFrench = rbFrench;
    this.tvCancelSelectLanguage = tvCancelSelectLanguage;
    this.tvLanguageLabel = tvLanguageLabel;
    this.tvPickLanguageLabel = tvPickLanguageLabel;
    this.tvSelectedLanguage = tvSelectedLanguage;
    this.view = view;
  }

  public UserItem getUser() {
    return mUser;
  }

  /**
   * ActivityChangeLanguageBindingImpl stores the user, sets a dirty bit and schedules a rebind.
   */
  public abstract void setUser(UserItem user);
}
