package com.zenrafen;

import android.content.DialogInterface;

class UploadFragmentCancelListener1 implements DialogInterface.OnClickListener
{
    final UploadFragment uploadFragment;

    UploadFragmentCancelListener1(UploadFragment paramUploadFragment)
    {
        uploadFragment = paramUploadFragment;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Uses cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
        paramDialogInterface.cancel();
    }
}
