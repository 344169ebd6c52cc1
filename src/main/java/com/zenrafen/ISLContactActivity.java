package com.zenrafen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

/**
 * A screen made of steps: each step is a fragment put in the view R.id.container of the subclass's
 * layout, and Back goes to the previous step (the first step's Back closes the screen). A step is
 * tagged with its class name, so a later step can find an earlier one on the back stack.
 * The int of the push methods is the animation: 0 none, any other value a fade.
 */
public class ISLContactActivity extends AppCompatActivity {

    /** Shows the fragment as the next step, whatever step is showing now. */
    public void pushFragmentIgnoreCurrent(Fragment fragment, int animation) {
        push(fragment, animation);
    }

    /** Shows the fragment as the next step, unless a step of the same kind is showing already. */
    public void pushFragmentDontIgnoreCurrent(Fragment fragment, int animation) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        if (current != null && current.getClass() == fragment.getClass() && current.isAdded()) {
            return;
        }
        push(fragment, animation);
    }

    /** Drops every step, so the next push is the first one. */
    public void clearBackStack() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void push(Fragment fragment, int animation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animation != 0) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out);
        }
        String tag = fragment.getClass().getName();
        transaction.replace(R.id.container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
