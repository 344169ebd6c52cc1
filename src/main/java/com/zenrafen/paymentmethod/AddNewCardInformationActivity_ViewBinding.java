/*
 * Binds the activity's searchable country spinner by view id and releases it on unbind, following
 * the ButterKnife Unbinder pattern; the one-argument constructor uses the window's decor view as
 * the lookup root.
 */
package com.zenrafen.paymentmethod;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrafen.R;
import com.searchablespinner.SearchableSpinner;

public class AddNewCardInformationActivity_ViewBinding implements Unbinder {
  private AddNewCardInformationActivity target;

  public AddNewCardInformationActivity_ViewBinding(AddNewCardInformationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddNewCardInformationActivity_ViewBinding(AddNewCardInformationActivity target,
      View source) {
    this.target = target;

    target.spinner_country = Utils.findRequiredViewAsType(source, R.id.spinner_country, "field 'spinner_country'", SearchableSpinner.class);
  }

  @Override
  public void unbind() {
    AddNewCardInformationActivity target = this.target;
    // A second unbind call throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner_country = null;
  }
}
