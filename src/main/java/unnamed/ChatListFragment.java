/*
 * Lists saved chats from a ChatDatabase and passes the chosen chat's messages and date to the host
 * activity. onActivityCreated applies branding, opens the database, builds the list and wires the
 * delete-all button. An error while building the list is logged, not thrown, so the screen still
 * opens. The host must implement ChatListListener.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

public class ChatListFragment extends Fragment implements View.OnClickListener {

	private ChatListListener listener;
	private ListView listView;
	private ChatListAdapter adapter;
	private ChatDatabase chatRepository;

	public ChatListFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.screen_chat_list, container, false);

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (ChatListListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		BrandUtil.applyLogo(getActivity());
		BrandUtil.applyMainTitle(getActivity());

		// The database must exist before initChatList and before any delete-all click, since both
		// use it.
		chatRepository = new ChatDatabase(getActivity());

		try {
			initChatList();
		} catch (Exception e) {
			Logger.error("AnySupport", String.format("[Main] initChatList <error : %s>", e.toString()));
		}

		Button btnDeleteAll = (Button) getActivity().findViewById(R.id.btn_deleteAll);
		if (btnDeleteAll != null) {
			btnDeleteAll.setOnClickListener(this);
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_deleteAll:
			// Stored data is reset even when the adapter is null because building the list failed;
			// in that case only the database is cleared.
			chatRepository.resetTables();
			if (adapter != null) {
				adapter.clearAll();
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	public void openSettings() {
		listener.navigate(MainActivity.FragmentId.FRAGMENT_SETTING);
	}
	
	public void initChatList() {
		listView = (ListView) getActivity().findViewById(R.id.chatListView);
		// The click handler captures this same list and reads it by position, so a tapped row maps
		// to the entry the adapter shows at that index.
		final ArrayList<ChatListItem> titles = new ArrayList<ChatListItem>();
		titles.addAll(chatRepository.getAllChatTitles());

		adapter = new ChatListAdapter(getActivity(), R.layout.row_chat_list, titles);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				int chatId = titles.get(position).getChatId();
				String date = titles.get(position).getDate();

				// Messages are loaded from the database on each tap, not cached with the list.
				ArrayList<ChatContent> messages = chatRepository.getChatContents(chatId);
				listener.onChatSelected(messages, date);
			}
		});
	}
	
	public interface ChatListListener {
		public void onChatSelected(ArrayList<ChatContent> messages, String date);
		public void navigate(MainActivity.FragmentId fragmentId);
	}
}
