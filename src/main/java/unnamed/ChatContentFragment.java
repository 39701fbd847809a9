/*
 * Shows one stored chat transcript as a scrolling column of message rows. The host must call
 * setMessages and setDate before the activity is created, because onActivityCreated reads both to
 * fill the date label and to replay each message through addMessageRow. addMessageRow picks a row
 * layout by message type, appends the row to the chat window and then scrolls to the bottom. The
 * host activity must implement ChatListener, which exitChat uses to ask for back navigation.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.anysupportMobile.bonabank.R;

public class ChatContentFragment extends Fragment implements View.OnClickListener {
	private LayoutInflater inflater = null;
	private LinearLayout chatWindow = null;
	private ScrollView scrollView = null;
	private ChatListener listener;
	private ArrayList<ChatContent> messages;
	private String date;

	public ChatContentFragment() {}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.screen_chat_content, container, false);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement ChatListener.
		listener = (ChatListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Empties the window found on an earlier pass before the views are looked up again, so
		// replaying the list cannot stack a second copy of the rows.
		if (chatWindow != null)
			chatWindow.removeAllViews();

		inflater = LayoutInflater.from(getActivity());
		chatWindow = (LinearLayout) getActivity().findViewById(R.id.layout_chat_window);
		scrollView = (ScrollView) getActivity().findViewById(R.id.scroll_chat);

		TextView dateTextView = (TextView) getActivity().findViewById(R.id.dateTextView);
		dateTextView.setText(date);

        // messages must be set and non-null by now; an empty list leaves only the date shown.
        for (int i = 0; i < messages.size(); i++) {
        	addMessageRow(messages.get(i).getMessage(), messages.get(i).getTime(), messages.get(i).getType());
        }

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_option_info_web:
			// The address comes from a string resource and opens in whichever app handles
			// ACTION_VIEW for it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.default_server_url)));
			startActivity(intent);
			break;
		}
	}

	public void setMessages(ArrayList<ChatContent> messages) {
		this.messages = messages;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void exitChat() {
		listener.onBackRequested();
	}

	// type: 1 log, 2 receive, 3 send, 4 agent
	public void addMessageRow(String message, String time, int type) {
		// A type outside 1 to 4 matches no case, so no row is added, yet the scroll below still
		// runs.
		RelativeLayout rowLayout = null;
		TextView messageText = null;
		TextView timeText = null;

		// The four cases differ only in the row layout, and each layout must contain
		// text_chat_message and text_chat_time or the setText calls fail.
		switch (type) { 
		case 1:
			rowLayout = (RelativeLayout) inflater.inflate(R.layout.message_row_log, null);
			messageText = (TextView) rowLayout.findViewById(R.id.text_chat_message);
			timeText = (TextView) rowLayout.findViewById(R.id.text_chat_time);
			messageText.setText(message);
			timeText.setText(time);
			chatWindow.addView(rowLayout);

			break;
		case 3:
			rowLayout = (RelativeLayout) inflater.inflate(R.layout.message_row_send, null);
			messageText = (TextView) rowLayout.findViewById(R.id.text_chat_message);
			timeText = (TextView) rowLayout.findViewById(R.id.text_chat_time);
			messageText.setText(message);
			timeText.setText(time);
			chatWindow.addView(rowLayout);

			break;
		case 2:
			rowLayout = (RelativeLayout) inflater.inflate(R.layout.message_row_receive, null);
			messageText = (TextView) rowLayout.findViewById(R.id.text_chat_message);
			timeText = (TextView) rowLayout.findViewById(R.id.text_chat_time);
			messageText.setText(message);
			timeText.setText(time);
			chatWindow.addView(rowLayout);

			break;
		case 4:
			rowLayout = (RelativeLayout) inflater.inflate(R.layout.message_row_agent, null);
			messageText = (TextView) rowLayout.findViewById(R.id.text_chat_message);
			timeText = (TextView) rowLayout.findViewById(R.id.text_chat_time);
			messageText.setText(message);
			timeText.setText(time);
			chatWindow.addView(rowLayout);

			break;
		}

		//scroll the ScrollView to the bottom
		scrollView.post(new Runnable() {      
			@Override
			public void run() {
				// Posting delays the scroll until the new row has been laid out, so fullScroll
				// reaches the true bottom and not the old one.
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}
	
	public interface ChatListener {
		public void onBackRequested();
	}
}
