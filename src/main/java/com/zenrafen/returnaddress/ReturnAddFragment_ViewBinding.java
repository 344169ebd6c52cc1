/*
 * Connects ReturnAddFragment's view fields to the views of its inflated layout. The constructor
 * looks up each id under the given root and assigns it, and unbind clears the fields again.
 * ButterKnife.bind, called in the fragment's onViewCreated, finds this class by its name and
 * creates it, so the fields are usable only after that call.
 */
package com.zenrafen.returnaddress;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrafen.R;

public class ReturnAddFragment_ViewBinding implements Unbinder {
  private ReturnAddFragment target;

  public ReturnAddFragment_ViewBinding(ReturnAddFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, naming the field in the message, so a layout mismatch shows up at bind time.
    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
    target.et_state = Utils.findRequiredViewAsType(source, R.id.et_state, "field 'et_state'", AutoCompleteTextView.class);
    target.et_name = Utils.findRequiredViewAsType(source, R.id.et_name, "field 'et_name'", EditText.class);
    target.et_add_1 = Utils.findRequiredViewAsType(source, R.id.et_add_1, "field 'et_add_1'", EditText.class);
    target.et_add_2 = Utils.findRequiredViewAsType(source, R.id.et_add_2, "field 'et_add_2'", EditText.class);
    target.et_city = Utils.findRequiredViewAsType(source, R.id.et_city, "field 'et_city'", EditText.class);
    target.et_zip = Utils.findRequiredViewAsType(source, R.id.et_zip, "field 'et_zip'", EditText.class);
    target.et_country = Utils.findRequiredViewAsType(source, R.id.et_country, "field 'et_country'", EditText.class);
    target.cb_check = Utils.findRequiredViewAsType(source, R.id.cb_check, "field 'cb_check'", CheckBox.class);
  }

  @Override
  public void unbind() {
    ReturnAddFragment target = this.target;
    // A second unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_next = null;
    target.et_state = null;
    target.et_name = null;
    target.et_add_1 = null;
    target.et_add_2 = null;
    target.et_city = null;
    target.et_zip = null;
    target.et_country = null;
    target.cb_check = null;
  }
}
