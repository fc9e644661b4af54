/*
 * Shows three entries, for the friend list, people the user may be interested in and nearby users,
 * and each tap opens that entry's activity. Before any of them opens, the EMChat client must
 * report a logged-in session.
 */
package com.talnelin.ytb;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.chat.EMChat;
import com.talnelin.ytb.chat.MayInterestActivity;
import com.talnelin.ytb.chat.NearFriendActivity;
import com.talnelin.ytb.chat.activity.ContactlistActivity;

public class JYQFragment extends Fragment implements View.OnClickListener {
    private LinearLayout myFriend;
    private LinearLayout may;
    private LinearLayout nearBy;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jyq_fragment, container, false);
        myFriend = (LinearLayout) view.findViewById(R.id.my_friend);
        may = (LinearLayout) view.findViewById(R.id.may);
        nearBy = (LinearLayout) view.findViewById(R.id.nearBy);
        myFriend.setOnClickListener(this);
        may.setOnClickListener(this);
        nearBy.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The login check runs before the switch, so with no chat session every tap only shows a
        // toast and opens nothing.
        if (!EMChat.getInstance().isLoggedIn()) {
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        } else {
            switch (v.getId()) {
                case R.id.my_friend:
                    getActivity().startActivity(new Intent(getActivity(), ContactlistActivity.class));
                    break;
                case R.id.may:
                    // The fragment's own startActivity is used here while the other cases go
                    // through getActivity; both start the screen from the host activity.
                    startActivity(new Intent(getActivity(), MayInterestActivity.class));
                    break;
                case R.id.nearBy:
                    getActivity().startActivity(new Intent(getActivity(), NearFriendActivity.class));
                    break;
                default:break;
            }
        }
    }
}
