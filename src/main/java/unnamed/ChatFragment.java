/*
 * Shows a chat screen: a dated window of message rows, a text box, and send and back buttons. On
 * creation it replays the history held by the shared chat manager in settings. While the fragment
 * is resumed it is that manager's listener, so incoming events arrive through onChatEvent and are
 * added as rows on the handler's thread. Sending shows the text at once, passes it to the server
 * and stores it in the manager's history. The host activity must implement ChatListener.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.jallanor.anysupport.ui.MainActivity;
import net.jallanor.anysupportMobile.bonabank.R;

public class ChatFragment extends Fragment implements View.OnClickListener, ChatEventListener {

	/**
	 * Sending, history and incoming events all go through this shared chat manager.
	 */
	private RemoteControlConfig settings = RemoteControlConfig.getInstance();
	
	private LinearLayout chatWindow;
	private EditText editText;
	private ScrollView scrollView;
	
	private LayoutInflater inflater;
	
	/**
	 * Created with the fragment, so it posts to the looper of the thread that built the fragment,
	 * normally the main thread, where views may be changed.
	 */
	private Handler handler = new Handler();
	
	private ChatListener listener;	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_chat, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// A host activity that is not a ChatListener makes this cast throw ClassCastException.
		listener = (ChatListener)activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		inflater = LayoutInflater.from(getActivity());
		chatWindow = (LinearLayout) getActivity().findViewById(R.id.layout_chat_window);
		scrollView = (ScrollView) getActivity().findViewById(R.id.scroll_chat);
		editText = (EditText) getActivity().findViewById(R.id.chat_edit);
		TextView dateText = (TextView) getActivity().findViewById(R.id.dateTextView);
		Button sendButton = (Button) getActivity().findViewById(R.id.button_send);
		ImageButton backButton = (ImageButton) getActivity().findViewById(R.id.btn_back);
		
		dateText.setText(formatDate());
		
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		restoreHistory();
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			getActivity().onBackPressed();
			break;
		case R.id.button_send:
			String chatValue = editText.getText().toString();
			// Only an empty box is ignored; text made of spaces is still sent.
			if (!chatValue.isEmpty()) {
				// Type 3 draws a sent row; the same text goes to the server and into the manager's
				// history, so restoreHistory shows it next time.
				addMessage(chatValue, 3);
				settings.chatManager.sendToServer(chatValue, 0);
				settings.chatManager.addMessageEntry(chatValue,	3);
				editText.setText("");
			}
			break;
		}
	}
	
	public void goToMain(){
		listener.navigate(MainActivity.FragmentId.FRAGMENT_MAIN);
	}

	@Override
	public void onResume() {
		// Registering only between onResume and onPause keeps events from reaching a fragment
		// whose views are not showing.
		settings.chatManager.setListener(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		settings.chatManager.setListener(null);
		super.onPause();
	}
	
	public String currentTime() {
		Calendar c = Calendar.getInstance();
		// Row times use a 24-hour hours:minutes:seconds pattern in the device locale.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		return df.format(c.getTime());
	}

	private String formatDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		return df.format(new Date());
	}
	
	private void restoreHistory() {
		
		// Each stored entry keeps its own time and type, so replayed rows look as they did when
		// first added.
		ArrayList<ChatContent> chatList = settings.chatManager.getMessages();

		for(ChatContent content : chatList){
			addMessageRow(content.getMessage(), content.getTime(), content.getType());
		}
	}
	
	public void addMessage(String message, int type){
		
		String timeString = currentTime();
		addMessageRow(message, timeString, type);
	}
	
	// type: 1 로그, 2 수신, 3 발신, 4 상담원 메시지
	private void addMessageRow(String message, String time, int type){
		
		// A type outside 1 to 4 adds no row, but the window still scrolls.
		switch(type){
		case 1:
		{
			RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.message_row_log, new RelativeLayout(getActivity()), false);
			TextView messageText = (TextView)view.findViewById(R.id.text_chat_message);
			TextView timeText = (TextView)view.findViewById(R.id.text_chat_time);
			messageText.setText(message);
			timeText.setText(time);
			
			chatWindow.addView(view);
		}
		break;
		case 2:
		{
			RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.message_row_receive, new RelativeLayout(getActivity()), false);
			TextView messageText = (TextView)view.findViewById(R.id.text_chat_message);
			TextView timeText = (TextView)view.findViewById(R.id.text_chat_time);
			messageText.setText(message);
			timeText.setText(time);
			
			chatWindow.addView(view);
		}
		break;
		case 3:
		{
			RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.message_row_send, new RelativeLayout(getActivity()), false);
			TextView messageText = (TextView)view.findViewById(R.id.text_chat_message);
			TextView timeText = (TextView)view.findViewById(R.id.text_chat_time);
			messageText.setText(message);
			timeText.setText(time);
			
			chatWindow.addView(view);
		}
		break;
		case 4:
		{
			RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.message_row_agent, new RelativeLayout(getActivity()), false);
			TextView messageText = (TextView)view.findViewById(R.id.text_chat_message);
			TextView timeText = (TextView)view.findViewById(R.id.text_chat_time);
			messageText.setText(message);
			timeText.setText(time);
			
			chatWindow.addView(view);
		}
		break;
		}
		// Scrolling is posted so it runs after the new row is laid out and reaches the true
		// bottom.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}

		});
	}

	@Override
	public void onChatEvent(final int event_code, final String data) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The event code is used directly as the row type, and the row time is the time
				// this runnable runs.
				addMessage(data, event_code);
			}
		});
	}
	
	public interface ChatListener {
		void navigate(MainActivity.FragmentId fragmentId);
	}
}
