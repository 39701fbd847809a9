/*
 * Shows the app names stored in AccessibleAppDatabase as a list, minus those that
 * AppAccessManager.removeMissingApps drops, and clears them all when the lift-all button is
 * tapped. onAttach keeps the host activity as a BackListener. onActivityCreated applies the brand
 * images and opens the database, then loadApps binds the list and the button. Views are found
 * through the activity, so they must already be in its layout. liftAll reloads the same filtered
 * list before it wipes storage.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import net.jallanor.anysupportMobile.bonabank.R;

public class AccessibleAppFragment extends Fragment implements View.OnClickListener{

	private ListView listView;
	private AccessibleAppDatabase database;
	private AccessibleAppAdapter adapter;
	
	private BackListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_accessible_app, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host activity must implement BackListener; any other activity makes this cast throw
		// ClassCastException.
		listener = (BackListener)activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		BrandUtil.applyLogo(getActivity());
		BrandUtil.applyMainTitle(getActivity());
		
		database = new AccessibleAppDatabase(getActivity());
		loadApps();
		
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_liftAll:
			liftAll();
			
			break;
		}
	}
	
	public void goBack(){
		listener.onBackRequested();
	}

	private void loadApps() {
		listView = (ListView) getActivity().findViewById(R.id.appListView);
		
		ArrayList<String> applications = new ArrayList<String>();
		applications.addAll(database.getAllApps());
		
		applications = AppAccessManager.removeMissingApps(getActivity(), applications);
		
		
		adapter = new AccessibleAppAdapter(getActivity(), R.layout.row_accessible_app, applications);
		listView.setAdapter(adapter);
		
		Button widthAllButton = (Button) getActivity().findViewById(R.id.btn_liftAll);
		widthAllButton.setOnClickListener(this);
	}
	
	private void liftAll() {
		ArrayList<String> applications = new ArrayList<String>();
		applications.addAll(database.getAllApps());
		
		applications = AppAccessManager.removeMissingApps(getActivity(), applications);
		
		// Storage is wiped only when at least one stored app is still present; if every stored
		// name was filtered out, the database keeps its rows.
		if (applications.size() > 0){
			database.clearApps();
			database.resetTable();
			adapter.clearApps();
			adapter.notifyDataSetChanged();
			
			adapter = new AccessibleAppAdapter(getActivity(), R.layout.row_accessible_app, new ArrayList<String>());
			listView.setAdapter(adapter);
		}
	}
	
	public interface BackListener {
		void onBackRequested();
	}
}
