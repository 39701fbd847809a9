/*
 * Binds a list of saved chat sessions to list rows showing the date and the start time with the
 * connect duration. Row views are recycled through a ViewHolder stored as the view's tag. Each
 * row's delete button removes that session's title and messages from the database, removes the
 * item from the backing list, and refreshes the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.anysupportMobile.bonabank.R;

public class ChatListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Reassigned on every getView call, so it only ever refers to the row being bound at that
	 * moment.
	 */
	private ViewHolder holder = null;
	private ArrayList<ChatListItem> chatTitles = null;
	private Context context = null;
	private int layoutResId;

	public ChatListAdapter(Context context, int layoutResId, ArrayList<ChatListItem> chatTitles) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.chatTitles = chatTitles;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	class ViewHolder {
		TextView dateView = null;
		TextView timeView = null;
		Button deleteButton = null;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);

			holder = new ViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.row_chat_date);
			holder.timeView = (TextView) convertView.findViewById(R.id.row_chat_time);
			holder.deleteButton = (Button) convertView.findViewById(R.id.btn_chat_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set again on every bind because a recycled row still carries the listener of its
		// previous position; position is captured as it was at bind time.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				ChatDatabase chatDatabase = new ChatDatabase(context);

				chatDatabase.deleteChatTitle(chatTitles.get(position).getId());
				chatDatabase.deleteChatContents(chatTitles.get(position).getId());
				chatTitles.remove(position);

				// Rebinds the visible rows so their listeners capture the shifted positions.
				notifyDataSetChanged();
			}
		});

		String date = chatTitles.get(position).getDate();
		// For example, start 10:15:30 with connect time 00:05:12 shows "10:15:30 (00:05:12)".
		String time = chatTitles.get(position).getStartTime() + " (" + chatTitles.get(position).getConnectTime() + ")";

		holder.dateView.setText(date);
		holder.timeView.setText(time);

		return convertView;
	}

	@Override
	public int getCount() {
		return chatTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return chatTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Items have no stable ids, so the position is used.
		return position;
	}

	public void clearAll()
	{
		// Empties the shared list in place; the caller must call notifyDataSetChanged for the view
		// to update.
		this.chatTitles.removeAll(chatTitles);
	}
}
