/*
 * Shows a list of choices, each a text with an optional icon, and reports the chosen item's id to
 * an ItemSelectListener. Callers fill it through addItem before showing it. ChoiceItem loads its
 * icon and ChoiceAdapter builds each row from the context given to the constructor. onCreateDialog
 * hands the adapter to an AlertDialog, whose item click looks the item up by position and passes
 * its item_id on. A dialog recreated from saved state closes, since items and listener are held
 * only in fields.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.jallanor.anysupportMobile.bonabank.R;

/**
 * <p>얼럿이 아닌 다른 종류의 다이얼로그입니다.<br>
 */
public class ChoiceDialog extends DialogFragment implements DialogInterface.OnCancelListener {
	
	/**
	 * 텍스트와 아이콘으로 이루어진 아답터
	 */
    private ChoiceAdapter adapter = null;
    
    /**
     * 콜백
     */
    private ItemSelectListener listener = null;
    
    /**
     * 컨텍스트
     */
    private Context context = null;

    /**
     * The context is kept for the dialog's whole life. Resource lookups in getView and each
     * ChoiceItem's icon loading use it.
     */
    public ChoiceDialog(Context context) {
        this.context = context;
        adapter = new ChoiceAdapter();
    }

    /**
     * Leaves context null; getView and ChoiceItem both read context, so items can only be added
     * and drawn on an instance built with the one-argument constructor.
     */
    public ChoiceDialog() {
        adapter = new ChoiceAdapter();
    }

	public void setListener(ItemSelectListener listener) {
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A recreated dialog has lost its items and listener: it closes.
		if (savedInstanceState != null) dismissAllowingStateLoss();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int selected) {
            	ChoiceItem item = (ChoiceItem) adapter.getItem(selected);
            	// Without a listener the selection is dropped; the AlertDialog still closes after
            	// an item is tapped.
            	if (listener != null)
            		listener.onItemSelected(item.item_id);
            }
        });
        builder.setInverseBackgroundForced(true);
        AlertDialog dialog = builder.create();
        
		// Taps outside do not close the list; the back key still cancels, which reaches onCancel.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		return dialog;
	}

	public void onCancel(DialogInterface dialog) {
		dismiss();
	}

    public class ChoiceAdapter extends BaseAdapter {

        /**
         * Kept in the order added, so a position in the list and an index here match.
         */
        private ArrayList<ChoiceItem> items = new ArrayList<ChoiceDialog.ChoiceItem>();

        public ChoiceAdapter() {
        }

        /**
         * 항목 추가
         * @param aItem
         */
        public void addItem(ChoiceItem aItem) {
            items.add(aItem);
        }
        
        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            // Returns the caller's item_id rather than the position.
            return ((ChoiceItem)getItem(position)).item_id;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	ChoiceItem item = (ChoiceItem)getItem(position);
        	Resources res = context.getResources();
        	
        	TextView textView = null;
            // A recycled view already has its padding, background, appearance and minimum height,
            // so only the per-item values below are set on it.
            if (convertView != null) {
            	textView = (TextView) convertView;
            }
            else
            {
            	textView = new TextView(context);
            	textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            	// Side padding is 15 dp, while the top and bottom padding of 20 and the minimum
            	// height of 65 are raw pixels.
            	textView.setPadding((int)dpToPx(res, 15), 20, (int)dpToPx(res, 15), 20);
            	textView.setGravity(Gravity.CENTER_VERTICAL);
            	textView.setBackgroundResource(R.color.main_blue);
            	
            	Resources.Theme theme = context.getTheme();
            	TypedValue value = new TypedValue();
            	if (theme.resolveAttribute(android.R.attr.textAppearanceLargeInverse, value, true)) {
            		textView.setTextAppearance(context, value.resourceId);
            	}
            	
            	textView.setMinHeight(65);
            	textView.setCompoundDrawablePadding((int)dpToPx(res, 14));
            }
            
            textView.setTag(item);
            textView.setText(item.text);
            // Set on every call after the text appearance, so this white color and the 20 sp size
            // override the theme's style.
            textView.setTextColor(context.getResources().getColor(R.color.font_white));
            textView.setTextSize(20);
            textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            
            return textView;
        }
        
    	/**
    	 * Converts dp to pixels with the display density: at a density of 2.0, 15 dp gives 30.0,
    	 * which the callers cast to 30.
    	 */
    	private float dpToPx(Resources res, int dp) {
    		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    	}

    }
    
    /**
     * 텍스트와 아이콘을 담고 있는 아이템 클래스
     *
     */
    public class ChoiceItem {

		public final CharSequence text;

		public final Drawable icon;
		
		public final int item_id;

        /**
         * A drawable of -1 gives no icon; any other value is loaded as a drawable resource through
         * the enclosing dialog's context, which an inner class can reach.
         */
        public ChoiceItem(CharSequence text, int drawable, int item_id) {
            this.text = text;
            if (drawable != -1)
            	this.icon = ResourcesCompat.getDrawable(context.getResources(), drawable, null);
            else
            	this.icon = null;
            
            this.item_id = item_id;
        }
    }
    
    /**
     * 선택한 아이템 콜백입니다.
     *
     */
    public interface ItemSelectListener {
    	
    	public void onItemSelected(int item_id);
    }
    
    /**
     * 
     * @param text
     * @param icon_id -1 값을 전달하면 아이콘이 표시되지 않습니다.
     * @param item_id
     */
    public void addItem(CharSequence text, int icon_id, int item_id)
    {
    	adapter.addItem(new ChoiceItem(text, icon_id, item_id));
    }
}
