/*
 * Cancels the dialog on any click, ignoring the button index; holds the owning UploadFragment but
 * takes no other action.
 */
package com.zenrafen;

import android.content.DialogInterface;

class UploadFragmentCancelListener4 implements DialogInterface.OnClickListener
{
    final UploadFragment uploadFragment;

    UploadFragmentCancelListener4(UploadFragment fragment)
    {
        uploadFragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
