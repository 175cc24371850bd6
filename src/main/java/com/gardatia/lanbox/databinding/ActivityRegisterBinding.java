/*
 * Binds the registration screen's layout to typed view fields. inflate builds the view tree from
 * the activity_register layout and hands its root to bind. bind looks up each required child by ID
 * and either returns an instance holding them or throws, naming the first ID it could not find.
 * The fields are final and filled once by the private constructor, so a binding always refers to
 * the same view objects of one inflated tree. The root view is held twice: as rootView, returned
 * by getRoot, and as the public root field, both from the same cast.
 */
package com.gardatia.lanbox.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.gardatia.lanbox.R;

public final class ActivityRegisterBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same cast object for this and for root, so the two always
   * refer to one view.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final MaterialButton btnBack;

  @NonNull
  public final MaterialButton btnGoogleSignIn;

  @NonNull
  public final MaterialButton btnLoginInstead;

  @NonNull
  public final MaterialButton btnRegisterSubmit;

  @NonNull
  public final TextInputEditText inputEmail;

  @NonNull
  public final TextInputEditText inputInviteCode;

  @NonNull
  public final TextInputEditText inputPassword;

  @NonNull
  public final TextInputEditText inputPasswordConfirm;

  @NonNull
  public final TextInputEditText inputVerificationCode;

  @NonNull
  public final TextInputLayout registerCodeContainer;

  @NonNull
  public final TextView registerNetworkNote;

  @NonNull
  public final ProgressBar registerProgress;

  /**
   * The same NestedScrollView as rootView, exposed as a field because the layout's root carries an
   * ID that view binding also turns into a member.
   */
  @NonNull
  public final NestedScrollView root;

  /**
   * Private, so instances come only from bind, which has already checked that every child is
   * non-null before calling this.
   */
  private ActivityRegisterBinding(@NonNull NestedScrollView rootView, @NonNull MaterialButton btnBack,
      @NonNull MaterialButton btnGoogleSignIn, @NonNull MaterialButton btnLoginInstead,
      @NonNull MaterialButton btnRegisterSubmit, @NonNull TextInputEditText inputEmail,
      @NonNull TextInputEditText inputInviteCode, @NonNull TextInputEditText inputPassword,
      @NonNull TextInputEditText inputPasswordConfirm,
      @NonNull TextInputEditText inputVerificationCode,
      @NonNull TextInputLayout registerCodeContainer, @NonNull TextView registerNetworkNote,
      @NonNull ProgressBar registerProgress, @NonNull NestedScrollView root) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnGoogleSignIn = btnGoogleSignIn;
    this.btnLoginInstead = btnLoginInstead;
    this.btnRegisterSubmit = btnRegisterSubmit;
    this.inputEmail = inputEmail;
    this.inputInviteCode = inputInviteCode;
    this.inputPassword = inputPassword;
    this.inputPasswordConfirm = inputPasswordConfirm;
    this.inputVerificationCode = inputVerificationCode;
    this.registerCodeContainer = registerCodeContainer;
    this.registerNetworkNote = registerNetworkNote;
    this.registerProgress = registerProgress;
    this.root = root;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    // Gives the top of the inflated tree, the view a caller attaches to the screen; it is never
    // null because bind requires a view to cast.
    return rootView;
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the layout is inflated without a parent's layout params
    // and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view itself afterwards. With true,
    // LayoutInflater would return the parent instead, and bind would then look for the children
    // and cast under the wrong root.
    View root = inflater.inflate(R.layout.activity_register, parent, false);
    if (attachToParent) {
      // A caller that passes attachToParent true must also pass a non-null parent, since this line
      // dereferences it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegisterBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported after the block.
    int id;
    // A break leaves this block with id still set to the lookup that failed, skipping the return.
    // Only a full pass through all twelve lookups reaches the constructor.
    missingId: {
      id = R.id.btn_back;
      MaterialButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_google_sign_in;
      MaterialButton btnGoogleSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnGoogleSignIn == null) {
        break missingId;
      }

      id = R.id.btn_login_instead;
      MaterialButton btnLoginInstead = ViewBindings.findChildViewById(rootView, id);
      if (btnLoginInstead == null) {
        break missingId;
      }

      id = R.id.btn_register_submit;
      MaterialButton btnRegisterSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnRegisterSubmit == null) {
        break missingId;
      }

      id = R.id.input_email;
      TextInputEditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.input_invite_code;
      TextInputEditText inputInviteCode = ViewBindings.findChildViewById(rootView, id);
      if (inputInviteCode == null) {
        break missingId;
      }

      id = R.id.input_password;
      TextInputEditText inputPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.input_password_confirm;
      TextInputEditText inputPasswordConfirm = ViewBindings.findChildViewById(rootView, id);
      if (inputPasswordConfirm == null) {
        break missingId;
      }

      id = R.id.input_verification_code;
      TextInputEditText inputVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (inputVerificationCode == null) {
        break missingId;
      }

      id = R.id.register_code_container;
      TextInputLayout registerCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (registerCodeContainer == null) {
        break missingId;
      }

      id = R.id.register_network_note;
      TextView registerNetworkNote = ViewBindings.findChildViewById(rootView, id);
      if (registerNetworkNote == null) {
        break missingId;
      }

      id = R.id.register_progress;
      ProgressBar registerProgress = ViewBindings.findChildViewById(rootView, id);
      if (registerProgress == null) {
        break missingId;
      }

      // Runs only after every lookup succeeds, so a missing child is reported before any
      // ClassCastException that a root of another type would cause.
      NestedScrollView root = (NestedScrollView) rootView;

      return new ActivityRegisterBinding((NestedScrollView) rootView, btnBack, btnGoogleSignIn,
          btnLoginInstead, btnRegisterSubmit, inputEmail, inputInviteCode, inputPassword,
          inputPasswordConfirm, inputVerificationCode, registerCodeContainer, registerNetworkNote,
          registerProgress, root);
    }
    // Turns the int ID into its readable resource name, ending in id/btn_back when the first
    // lookup fails, so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
