/*
 * Hosts two message lists in a MyViewPager: the system list is page 0 and the friends list is page
 * 1. Tapping the tv_system or tv_friends tab moves the pager, restyles both tabs and records the
 * page in position. onResume uses that field to return to the same page. The child fragments are
 * created in onCreateView and kept in fields, so refresh and the tab handler can call them
 * directly.
 */
package com.talnelin.ytb;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnelin.ytb.message.FriendsMessageFragment;
import com.talnelin.ytb.message.SystemMessageFragment;
import com.talnelin.ytb.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment implements View.OnClickListener {

    private TextView tv_friends;
    private TextView tv_system;
    public MyViewPager vp_message;
    private FriendsMessageFragment friendsMessageFragment;
    private SystemMessageFragment systemMessageFragment;

    /**
     * The last selected page, 0 for system and 1 for friends; it starts at 1 to match the page set
     * in onCreateView.
     */
    private int position = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container,
                false);

        tv_friends = (TextView) view.findViewById(R.id.tv_friends);
        tv_system = (TextView) view.findViewById(R.id.tv_system);
        tv_friends.setOnClickListener(this);
        tv_system.setOnClickListener(this);
        vp_message = (MyViewPager) view.findViewById(R.id.vp_message);

        friendsMessageFragment = new FriendsMessageFragment();
        systemMessageFragment = new SystemMessageFragment();

        List<Fragment> fragments = new ArrayList<>();
        // The list order sets the page index: system first gets page 0 and friends gets page 1,
        // which onClick, onResume and position all rely on.
        fragments.add(systemMessageFragment);
        fragments.add(friendsMessageFragment);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        GuidePageAdapter pageAdapter = new GuidePageAdapter(getChildFragmentManager(), fragments);
        vp_message.setAdapter(pageAdapter);
        vp_message.setCurrentItem(1);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_system:
                tv_friends.setBackgroundResource(R.drawable.message_r_bg2);
                tv_friends.setTextColor(getResources().getColor(
                        R.color.yt_yellow));
                tv_system.setBackgroundResource(R.drawable.message_title_bg);
                tv_system
                        .setTextColor(getResources().getColor(R.color.white));
                vp_message.setCurrentItem(0);
                position = 0;
                // edit(false) is called on the system list each time its tab is chosen; choosing
                // the friends tab makes no matching call.
                systemMessageFragment.edit(false);
                break;
            case R.id.tv_friends:
                tv_system.setBackgroundResource(R.drawable.message_title_l_bg);
                tv_system
                        .setTextColor(getResources().getColor(R.color.yt_yellow));
                tv_friends.setBackgroundResource(R.drawable.message_r_bg);
                tv_friends
                        .setTextColor(getResources().getColor(R.color.white));
                vp_message.setCurrentItem(1);
                position = 1;
                break;
        }
    }

    /**
     * Serves the fixed fragment list by index; getItem returns the same instances created in
     * onCreateView rather than building new ones.
     */
    class GuidePageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public GuidePageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Only the friends list is refreshed. friendsMessageFragment is assigned in onCreateView, so a
     * call made before the view exists dereferences null.
     */
    public void refresh() {
        friendsMessageFragment.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager goes back to the stored page. Tab styles are reapplied here only for page 0;
        // for page 1 they are left as they are.
        vp_message.setCurrentItem(position);
        if (position == 0) {
            tv_friends.setBackgroundResource(R.drawable.message_r_bg2);
            tv_friends.setTextColor(getResources().getColor(
                    R.color.yt_yellow));
            tv_system.setBackgroundResource(R.drawable.message_title_bg);
            tv_system
                    .setTextColor(getResources().getColor(R.color.white));
        }
    }

}
