/*
 * Binds a UserItem to the edit-profile form, filling etName and etEmail from the user's name and
 * email address. The constructors build a seven-slot view array with mapBindings and pass its
 * entries to EditProfileBinding by index. setUser and invalidateAll set bits in dirtyFlags and
 * request a rebind, and executeBindings consumes those bits to write the two fields. etPhoneNumber
 * and etPassword are found by id but get no value from this class.
 */
package com.ralmedex.co.ke.sendyy.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

public class EditProfileBindingImpl extends EditProfileBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes =
      null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.etPhoneNumber, 4);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.etPassword, 5);
    sViewsWithIds.put(com.ralmedex.co.ke.sendyy.R.id.bSubmit, 6);
  }

  // views
  private final LinearLayout rootLayout;
  private final LinearLayout layoutFields;

  public EditProfileBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private EditProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
      ) {
    // The casts follow the base constructor's parameter order, so slot numbers jump: etEmail is
    // slot 2 and etName is slot 1. Swapping these two would put the name into the email field, and
    // since both are AppCompatEditText, no type error would result.
    super(bindingComponent, root, 0
      , (android.widget.Button) bindings[6]
      , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
      , (androidx.appcompat.widget.AppCompatEditText) bindings[1]
      , (androidx.appcompat.widget.AppCompatEditText) bindings[5]
      , (androidx.appcompat.widget.AppCompatEditText) bindings[4]
      );
    this.etEmail.setTag(null);
    this.etName.setTag(null);
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.layoutFields = (android.widget.LinearLayout) bindings[3];
    this.layoutFields.setTag(null);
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
   * No field is observed, and this class sets no listener that copies typed text back into the
   * user. Edits inside the UserItem do not refresh the form until setUser or invalidateAll runs.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are bound
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Flags are read and zeroed together under the lock, so a setUser made during the pass is kept
    // for the next one.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String userName = null;
    com.cysavio.model.UserItem user = mUser;
    java.lang.String userEmailAddress = null;

    // Both bit 0x1 from setUser and bit 0x2 from invalidateAll pass the 0x3 mask. With a null
    // user, both strings stay null and both fields are cleared.
    if ((dirtyFlags & 0x3L) != 0) {

        if (user != null) {
          // read user.name
          userName = user.getName();
          // read user.emailAddress
          userEmailAddress = user.getEmailAddress();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etEmail, userEmailAddress);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etName, userName);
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
