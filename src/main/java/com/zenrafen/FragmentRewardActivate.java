package com.zenrafen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.util.Methods;
import com.util.SessionManager;
import com.zalnevan.BaseFragment;

/**
 * The PeliPOINTS entry of the main menu. Before PeliPOINTS are activated it tells what they are
 * and offers to activate them; once activated (Fragment_reward sets the session flag when it
 * opens) it shows the rewards hub, Fragment_reward, in its place.
 */
public class FragmentRewardActivate extends BaseFragment {

    private View intro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward_activate, container, false);
        intro = view.findViewById(R.id.activateintro);
        Button activate = (Button) view.findViewById(R.id.activatebtn);
        activate.setOnClickListener(v -> {
            Methods.avoidDoubleClicks(v);
            showRewards();
        });
        if (getChildFragmentManager().findFragmentById(R.id.rewardcontainer) != null) {
            intro.setVisibility(View.GONE);
        } else if (new SessionManager(getActivity()).ispelipointActivate()) {
            showRewards();
        }
        return view;
    }

    private void showRewards() {
        intro.setVisibility(View.GONE);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.rewardcontainer, new Fragment_reward())
                .commit();
    }
}
