package com.zenrafen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of MainScreen: keeps the screens of the side menu as a fragment stack in
 * R.id.activity_main_content_fragment.
 */
public class ISLMainActivity extends AppCompatActivity {

    /**
     * Shows fragment in the content container whatever is shown there now (callers check the
     * current one themselves) and keeps the replaced one on the back stack. animation 0 shows it
     * at once; any other value fades it in.
     */
    public void pushFragmentIgnoreCurrent(Fragment fragment, int animation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animation != 0) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.activity_main_content_fragment, fragment);
        transaction.addToBackStack(fragment.getClass().getName());
        transaction.commit();
    }

    /** Drops every pushed fragment, so the next screen shown sits at the root. */
    public void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
