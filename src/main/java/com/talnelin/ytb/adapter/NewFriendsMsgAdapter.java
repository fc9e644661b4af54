/*
 * Lists received friend invitations in newfriend_item rows, naming the sender by nickname or, if
 * there is none, by uid. Each row's button accepts the invitation through the chat service's
 * contact manager. A row counts as done when it was accepted here or when the sender is already in
 * the app's contact list, and a done row shows a disabled button. The accepted set lives only as
 * long as this adapter.
 */
package com.talnelin.ytb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.talnelin.ytb.AppContext;
import com.talnelin.ytb.R;
import com.talnelin.ytb.chat.domian.InviteMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Received friend invitations: the sender's nickname (or uid) and a button that accepts the
 * invitation through the chat service.
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {
	/** Invitations accepted while this list is shown. */
	private final Set<InviteMessage> accepted = new HashSet<InviteMessage>();

	public NewFriendsMsgAdapter(Context context, int resource, List<InviteMessage> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(R.layout.newfriend_item, parent, false);
		final InviteMessage msg = getItem(position);
		String nick = msg.getNick();
		((TextView) v.findViewById(R.id.name)).setText(nick == null || nick.equals("") ? msg
				.getFrom() : nick);
		Button accept = (Button) v.findViewById(R.id.indicator);
		boolean done = accepted.contains(msg) || AppContext.getInstance().getContactList().containsKey(msg.getFrom());
		accept.setText(done ? "已同意" : "同意");
		accept.setEnabled(!done);
		// A new listener at each bind ties the button to this row's message, since the row view
		// may be recycled for another one.
		accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					EMContactManager.getInstance().acceptInvitation(msg.getFrom());
					// Recording the message and redrawing turns the button to its done, disabled
					// look; on failure it stays enabled after the toast, so the user can try
					// again.
					accepted.add(msg);
					notifyDataSetChanged();
				} catch (EaseMobException e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "同意失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return v;
	}
}
