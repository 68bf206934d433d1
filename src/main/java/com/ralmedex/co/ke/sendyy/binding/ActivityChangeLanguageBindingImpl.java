/*
 * Binds a UserItem to the language-change screen by writing its preferred language into
 * tvSelectedLanguage. The public constructor has mapBindings collect eleven views into an array,
 * and the private one passes them to the base class by index. The private constructor then calls
 * invalidateAll, which marks everything dirty. setUser and invalidateAll set bits in dirtyFlags
 * and request a rebind, and executeBindings later takes and clears those bits under the object
 * lock, updating the text when either bit was set.
 */
package com.ralmedex.co.ke.sendyy.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public class ActivityChangeLanguageBindingImpl extends ActivityChangeLanguageBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes =
      null;

  /**
   * Keys are layout ids and values are slots in the bindings array. Slots 0 and 1, the root layout
   * and tvSelectedLanguage, are not listed here.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.include3, 2);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.cvSelectLanguage, 3);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvPickLanguageLabel, 4);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.radioGroup, 5);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.rbEnglish, 6);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.rbFrench, 7);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.view, 8);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvCancelSelectLanguage, 9);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.tvLanguageLabel, 10);
  }

  // views
  private final ConstraintLayout rootLayout;

  public ActivityChangeLanguageBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 11 is the array length, one slot for each index from 0 to 10 read below.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private ActivityChangeLanguageBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
      , (androidx.cardview.widget.CardView) bindings[3]
      , (android.view.View) bindings[2]
      , (android.widget.RadioGroup) bindings[5]
      , (android.widget.RadioButton) bindings[6]
      , (android.widget.RadioButton) bindings[7]
      , (android.widget.TextView) bindings[9]
      , (android.widget.TextView) bindings[10]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[1]
      , (android.view.View) bindings[8]
      );
    this.tvSelectedLanguage.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets dirtyFlags to 0x2, so the first pass writes tvSelectedLanguage even if setUser is never
    // called.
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
   * Only id 2 is accepted, the same number setUser passes to notifyPropertyChanged; any other id
   * returns false and changes nothing.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // 2 is the user variable id
    if (2 == variableId) {
      setUser((com.cysavio.model.UserItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  /**
   * No field is observed, so edits inside the same UserItem leave the text unchanged until setUser
   * or invalidateAll runs again.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      // Reading and zeroing the flags together under the lock means a setUser made during this
      // pass leaves a fresh bit for the next pass.
      this.dirtyFlags = 0;
    }
    java.lang.String userPreferredLanguage = null;
    com.cysavio.model.UserItem user = mUser;

    // Either bit passes the 0x3 mask: after setUser, 0x1 & 0x3 = 1, and after invalidateAll, 0x2 &
    // 0x3 = 2. With a null user, the view is given null text.
    if ((dirtyFlags & 0x3L) != 0) {

        if (user != null) {
          // read user.preferredLanguage
          userPreferredLanguage = user.getPreferredLanguage();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvSelectedLanguage, userPreferredLanguage);
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): user
      flag 1 (0x2L): null
    flag mapping end*/
  @Override
  public void setUser(com.cysavio.model.UserItem User) {
    this.mUser = User;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

}
