/*
 * Shows the signed-in account's name and email from SessionManager, and two tab TextViews that
 * switch the child fragment in R.id.account_container between a change-password page and an invite
 * page. show() swaps in a new child and then calls select(), which marks exactly one tab as
 * selected. When the fragment is recreated, the child manager has already restored the child, so
 * only the tab highlight is worked out again, from the child's type.
 */
package com.zenrafen;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.util.SessionManager;

/**
 * Settings ("MY ACCOUNT" in MainScreen's menu): the signed-in account, and two tabs that show
 * Fragment_changepassword or Fragment_freephoto (invite friends) below them.
 */
public class FragmentMyAccount extends Fragment implements View.OnClickListener {

    private TextView changePasswordTab, inviteTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_my_account, container, false);
        SessionManager sessionManager = new SessionManager(getActivity());
        ((TextView) rootview.findViewById(R.id.account_name)).setText(sessionManager.getLoginusernamel());
        ((TextView) rootview.findViewById(R.id.account_email)).setText(sessionManager.getLoginemail());
        changePasswordTab = (TextView) rootview.findViewById(R.id.account_changepassword);
        inviteTab = (TextView) rootview.findViewById(R.id.account_invite);
        changePasswordTab.setOnClickListener(this);
        inviteTab.setOnClickListener(this);
        // A fresh change-password child is added only on first creation. After recreation, calling
        // show() would throw away the restored child, so the highlight is just recomputed.
        if (savedInstanceState == null) {
            show(changePasswordTab);
        } else {
            select(getChildFragmentManager().findFragmentById(R.id.account_container) instanceof Fragment_freephoto
                    ? inviteTab : changePasswordTab);
        }
        return rootview;
    }

    @Override
    public void onClick(View v) {
        // The selected flag also means "already showing", so tapping the current tab does not
        // rebuild its page.
        if (!v.isSelected()) {
            show(v);
        }
    }

    private void show(View tab) {
        // Any tab other than inviteTab maps to the change-password page.
        Fragment child = tab == inviteTab ? new Fragment_freephoto() : new Fragment_changepassword();
        // The transaction is not added to the back stack, so Back leaves the screen instead of
        // stepping between tabs.
        getChildFragmentManager().beginTransaction().replace(R.id.account_container, child).commit();
        select(tab);
    }

    private void select(View tab) {
        changePasswordTab.setSelected(tab == changePasswordTab);
        inviteTab.setSelected(tab == inviteTab);
    }
}
