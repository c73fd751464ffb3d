/*
 * Lists the user's XMPP roster as friends, each with an avatar, a presence mode and the last
 * stored chat message. init() starts a background task that builds one entry per roster contact
 * and attaches the filled adapter to the list only at the end, while a progress dialog covers the
 * load.
 */
package com.veltenor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veltenor.MainActivity;
import com.veltenor.MyApplication;
import com.veltenor.R;
import com.veltenor.TableHelper;
import com.veltenor.adapter.FriendListAdapter;
import com.veltenor.helper.ApplicationHelper;
import com.veltenor.helper.FriendHelper;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class Fragment_FriendList extends BaseFragment {

	private View rootView;

	private Activity activity;
	private ApplicationHelper applicationHelper;
	ListView frndslist;
	private FriendListAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept for the background task, which reaches the application and the message store
		// through it.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_friendlist, null);

		//init activity
		activity = getActivity();

		//call init
		init();

		//set typeface
		applicationHelper = new ApplicationHelper(getActivity());
		applicationHelper.setTypeFace((ViewGroup) rootView,
				"AvenirLTStd-Light.otf");

		//set visibility
		getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);

		//set title
		((TextView) getActivity().findViewById(R.id.txtTitle)).setText("FRIEND LIST");

		return rootView;
	}

	public void init() {
		frndslist = (ListView) rootView.findViewById(R.id.frndlist);

		loadFriendList();
	}

	private void loadFriendList() {
		new AsyncTask<Void, Void, Void>() {

			private Dialog dialog;
			MyApplication application;
			private XMPPTCPConnection connection;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				// Runs on the UI thread. It shows the progress dialog, takes the XMPP connection
				// from the application and starts a fresh adapter before the background loop fills
				// it.
				dialog = new ApplicationHelper(getActivity())
						.showProgressDialog(getActivity(), false);
				dialog.show();

				
				application = ((MyApplication) activity.getApplication());
				connection = application.getXMPPConnection();

				adapter = new FriendListAdapter(getActivity());

			}

			@Override
			protected Void doInBackground(Void... params) {

				Roster roster = Roster.getInstanceFor(application.getXMPPConnection());
				Collection<RosterEntry> entries = roster.getEntries();

				for (RosterEntry entry : entries) {

					FriendHelper friendHelper = new FriendHelper();
					friendHelper.rosterEntry = entry;

					System.out.println("Friend : " + entry.getUser());

					// A failed or absent vCard is only logged, so the friend is still listed, just
					// without an avatar.
					try {
						VCard card = new VCard();
						card.load(connection, entry.getUser());
						byte[] imgs = card.getAvatar();

						if (imgs != null) {
							friendHelper.avtar = BitmapFactory.decodeByteArray(imgs, 0, imgs.length);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The part of the roster address before "@" is the key used to look up the
					// last chat message.
					String user = entry.getUser();
					user = user.substring(0, user.indexOf("@"));
					friendHelper.chatMessageHelper = new TableHelper().getlastmessage(activity, user);
					
					Presence entryPresence = roster.getPresence(entry.getUser());
					friendHelper.mode = entryPresence.getMode();
					
					adapter.addItem(friendHelper);

				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);

				if(dialog!=null && dialog.isShowing())
					dialog.dismiss();
				
				
				// The adapter is attached only after every roster entry has been added, so the
				// list never shows a half-built set.
				frndslist.setAdapter(adapter);
			}

		}.execute();

	}

	@Override
	public void onBack() {
		((MainActivity) getActivity()).setFragmentVisible(new Fragment_features(), "features");
	}
}
