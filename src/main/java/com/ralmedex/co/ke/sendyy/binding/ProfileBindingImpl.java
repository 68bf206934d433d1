/*
 * Binds a UserItem to the profile screen, writing its name, phone number and email address into
 * three text views. mapBindings fills a six-slot array, where only the profile picture in slot 5
 * is found by id, and the constructor hands slots to ProfileBinding by index. setUser and
 * invalidateAll set dirty bits and request a rebind, and executeBindings clears the bits and
 * rewrites all three texts when either bit was set. The profile picture is passed on but never
 * given an image by this class.
 */
package com.ralmedex.co.ke.sendyy.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public class ProfileBindingImpl extends ProfileBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes =
      null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.ivProfilePicture, 5);
  }

  // views
  private final LinearLayout layoutTop;
  private final LinearLayout layoutBottom;

  public ProfileBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
      ) {
    // Slot order follows the base parameters rather than the screen: tvName is slot 2, tvEmail
    // slot 3 and tvPhoneNumber slot 4.
    super(bindingComponent, root, 0
      , (de.hdodenhof.circleimageview.CircleImageView) bindings[5]
      , (android.widget.TextView) bindings[3]
      , (android.widget.TextView) bindings[4]
      , (android.widget.TextView) bindings[2]
      );
    this.layoutTop = (android.widget.LinearLayout) bindings[0];
    this.layoutTop.setTag(null);
    this.layoutBottom = (android.widget.LinearLayout) bindings[1];
    this.layoutBottom.setTag(null);
    this.tvEmail.setTag(null);
    this.tvPhoneNumber.setTag(null);
    this.tvName.setTag(null);
    setRootTag(root);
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
   * Changes inside the bound UserItem do not refresh the texts; only setUser or invalidateAll
   * does.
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
      this.dirtyFlags = 0;
    }
    java.lang.String userName = null;
    com.cysavio.model.UserItem user = mUser;
    java.lang.String userPhoneNumber = null;
    java.lang.String userEmailAddress = null;

    // Both setUser (0x1) and invalidateAll (0x2) pass the 0x3 mask. A null user leaves all three
    // strings null, which blanks the three views.
    if ((dirtyFlags & 0x3L) != 0) {

        if (user != null) {
          // read user.name
          userName = user.getName();
          // read user.phoneNumber
          userPhoneNumber = user.getPhoneNumber();
          // read user.emailAddress
          userEmailAddress = user.getEmailAddress();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvEmail, userEmailAddress);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPhoneNumber, userPhoneNumber);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, userName);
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
      // The OR keeps any pending 0x2 from invalidateAll, and the bits are cleared only when
      // executeBindings runs.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

}
