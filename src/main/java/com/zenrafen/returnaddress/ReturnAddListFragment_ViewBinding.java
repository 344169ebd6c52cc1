/*
 * Binds ReturnAddListFragment's button and two text views from its layout by id, failing at bind
 * time if one is missing or of another type. unbind clears them again and throws if it is called a
 * second time.
 */
package com.zenrafen.returnaddress;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrafen.R;

public class ReturnAddListFragment_ViewBinding implements Unbinder {
  private ReturnAddListFragment target;

  public ReturnAddListFragment_ViewBinding(ReturnAddListFragment target, View source) {
    this.target = target;

    target.btn_next = Utils.findRequiredViewAsType(source, R.id.btn_next, "field 'btn_next'", Button.class);
    target.tv_edit = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'tv_edit'", TextView.class);
    target.tv_address = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tv_address'", TextView.class);
  }

  @Override
  public void unbind() {
    ReturnAddListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_next = null;
    target.tv_edit = null;
    target.tv_address = null;
  }
}
