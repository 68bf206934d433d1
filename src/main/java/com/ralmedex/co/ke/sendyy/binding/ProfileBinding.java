/*
 * Declares the profile screen's picture view and three text views, along with the UserItem that
 * ProfileBindingImpl displays. Views come in by position through the constructor and are kept in
 * final fields, while the user changes only through setUser.
 */
package com.ralmedex.co.ke.sendyy.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cysavio.model.UserItem;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ProfileBinding extends ViewDataBinding {
  protected UserItem mUser;

  public final CircleImageView ivProfilePicture;

  public final TextView tvEmail;

  public final TextView tvPhoneNumber;

  public final TextView tvName;

  protected ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CircleImageView ivProfilePicture, TextView tvEmail, TextView tvPhoneNumber, TextView tvName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivProfilePicture = ivProfilePicture;
    this.tvEmail = tvEmail;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvName = tvName;
  }

  public UserItem getUser() {
    return mUser;
  }

  public abstract void setUser(UserItem user);
}
