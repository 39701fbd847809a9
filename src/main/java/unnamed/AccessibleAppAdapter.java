/*
 * Backs a list view of package names, one row per app showing its icon, label and a remove button.
 * The constructor caches a layout inflater and, when the given list is empty, appends a
 * placeholder message and sets isEmpty so getView draws one message row instead. getView recycles
 * rows through a ViewHolder kept as the view tag. The remove button deletes the package from
 * AccessibleAppDatabase and from the same list, then asks the list view to redraw.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.anysupportMobile.bonabank.R;

public class AccessibleAppAdapter extends BaseAdapter {
	private Context context;
	private int layoutResId;
	private LayoutInflater inflater;
	private ArrayList<String> apps;
	private ViewHolder viewHolder;
	/**
	 * Set once in the constructor; tells getView whether the list holds real package names or only
	 * the placeholder.
	 */
	private boolean isEmpty;

	public AccessibleAppAdapter(Context context, int layoutResId, ArrayList<String> apps) {
		super();
		this.context = context;
		this.layoutResId = layoutResId;
		this.apps = apps;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (this.apps.isEmpty()) {
			isEmpty = true;
			// The placeholder is added to the caller's own list, so getCount returns 1 and the
			// list view asks for exactly one row.
			this.apps.add(this.context.getResources().getString(R.string.screen_accessible_app_null));
		} else {
			isEmpty = false;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.row_app_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.row_app_name);
			viewHolder.removeButton = (Button) convertView.findViewById(R.id.btn_app_lift);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder in the tag, so the child lookups run only
			// once per inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (isEmpty == false) {
			// The listener is reattached on every bind because recycled rows move between
			// positions; it captures the position of this call.
			viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccessibleAppDatabase db = new AccessibleAppDatabase(context);
					// The database row goes first because apps.get(position) must still return the
					// package name.
					db.removeApp(apps.get(position));
					db.close();
					apps.remove(position);
					notifyDataSetChanged();
				}
			});
			PackageManager packageManager = this.context.getPackageManager();
			try {
				ApplicationInfo applicationInformation = packageManager.getApplicationInfo(apps.get(position), 0);
				Drawable iconDrawable = applicationInformation.loadIcon(packageManager);
				// setBackground exists from API 16; older versions only have
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= 16) {
					viewHolder.icon.setBackground(iconDrawable);
				} else {
					viewHolder.icon.setBackgroundDrawable(iconDrawable);
				}
				String applicationName = applicationInformation.loadLabel(packageManager).toString();
				viewHolder.nameView.setText(applicationName);
			} catch (NameNotFoundException e) {
				Logger.error("AnySupport", String.format("[Main] Access App List <error : %s>", e.toString()));
			}
		} else {
			// The placeholder row hides the icon and button and shows only the message.
			viewHolder.icon.setVisibility(View.GONE);
			viewHolder.removeButton.setVisibility(View.GONE);
			viewHolder.nameView.setText(context.getResources().getString(R.string.screen_accessible_app_null));
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView icon;
		TextView nameView;
		Button removeButton;
	}

	public void clearApps() {
		// Empties the list in place, so anything holding the same list reference also sees it
		// empty.
		apps.removeAll(apps);
	}

}
