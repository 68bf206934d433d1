/*
 * Holds the edit-profile form's submit button and four text inputs, plus the UserItem that
 * EditProfileBindingImpl copies into them. Views arrive by position through the constructor and
 * stay fixed in final fields, while the user changes only through setUser.
 */
package com.ralmedex.co.ke.sendyy.binding;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

import com.cysavio.model.UserItem;

public abstract class EditProfileBinding extends ViewDataBinding {
  /**
   * Null until setUser is first called.
   */
  protected UserItem mUser;

  public final Button submitButton;

  public final AppCompatEditText etEmail;

  public final AppCompatEditText etName;

  public final AppCompatEditText etPassword;

  public final AppCompatEditText etPhoneNumber;

  protected EditProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button submitButton, AppCompatEditText etEmail, AppCompatEditText etName,
      AppCompatEditText etPassword, AppCompatEditText etPhoneNumber) {
    super(_bindingComponent, _root, _localFieldCount);
    this.submitButton = submitButton;
    this.etEmail = etEmail;
    this.etName = etName;
    this.etPassword = etPassword;
    this.etPhoneNumber = etPhoneNumber;
  }

  public UserItem getUser() {
    return mUser;
  }

  public abstract void setUser(UserItem user);
}
