/*
 * Manages four system overlay windows over other apps: a status label and layers for drawing, a
 * laser pointer and a touch trail. Each show method adds its view once and keeps the reference,
 * and each hide method removes the view and clears the reference. Remote events come in through
 * the ConfigCallback methods and are posted to the given handler, so view changes run on that
 * handler's thread. An event is dropped when its view isn't shown, and the runnable checks again
 * because a hide may run before it.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import net.jallanor.anysupport.draw.DrawView;
import net.jallanor.anysupport.draw.LaserPointerView;
import net.jallanor.anysupport.draw.TouchView;
import net.jallanor.anysupportMobile.bonabank.R;

public class OverlayManager implements ConfigCallback{
	
	private Context context;
	private WindowManager windowManager;
	private Handler handler;
	private DrawView drawView;
	private LaserPointerView laserView;
	private TouchView touchView;
	private TextView statusView;
	private RemoteControlConfig settings;
	/**
	 * Tells the first down event of a trail apart from the ones after it.
	 */
	private boolean touchActive;
			
	public OverlayManager(Context context, Handler handler){
		this.context = context;
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		this.handler = handler;
		settings = RemoteControlConfig.getInstance();
	}
	
	@Override
	public void onDrawShape(byte type, short x0, short y0, short x1, short y1, int strokeWidth,int color) {
		runDraw(type, x0, y0, x1, y1, strokeWidth, color);
	}
	
	@Override
	public void onLaser(byte type, short x0, short y0) {
		runLaser(type, x0, y0);
	}
	
	/**
	 * The first down event gives mode 0 (start) and later downs give 1 (add a point). Up gives 2
	 * (end) and clears the flag, so the next down starts a new trail.
	 */
	@Override
	public void onTouchTrail(boolean down, short x0, short y0) {
		int mode = 0;
		if (down) {
			if (!touchActive) {
				mode = 0;
				touchActive = true;
			}else {
				mode = 1;
			}
		}else {
			mode = 2;
			touchActive = false;
		}
		onTouchEvent(mode, x0, y0);
	}
		
	public void showStatus(){
		LayoutParams l;
		// From API 26, apps must use TYPE_APPLICATION_OVERLAY rather than TYPE_PHONE for windows
		// drawn over other apps.
		if(Build.VERSION.SDK_INT < 26){
			l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		}else{
			l = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION_OVERLAY,
					LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		}
		// Anchored bottom-right. The not-focusable and not-touchable flags let input pass through
		// to the apps beneath.
		l.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		// The params are built on every call, but addView runs only once, so repeated calls don't
		// stack windows.
		if(statusView == null){
			statusView = new TextView(context);
			statusView.setText(R.string.text_connected);
			statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			statusView.setTextColor(context.getResources().getColor(R.color.main_blue));
			statusView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			windowManager.addView(statusView, l);
		}
	}
	public void showDrawView(){
		LayoutParams l;
		if(Build.VERSION.SDK_INT < 26){
			l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		}else{
			l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_APPLICATION_OVERLAY,
					LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		}
		// Added hidden. runDraw makes it visible when the first shape arrives.
		if(drawView == null){
			drawView = new DrawView(context);
			drawView.setVisibility(View.GONE);
			windowManager.addView(drawView, l);
		}
	}
	public void showLaserView(){
		LayoutParams l;
		if(Build.VERSION.SDK_INT < 26){
			l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		}else{
			l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_APPLICATION_OVERLAY,
					LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		}
		if(laserView == null){
			laserView = new LaserPointerView(context);
			laserView.setVisibility(View.GONE);
			windowManager.addView(laserView, l);
		}
	}
	public void showTouchView(){
		LayoutParams l;
		if(Build.VERSION.SDK_INT < 26){
			l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_PHONE,
					LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		}else{
			l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, LayoutParams.TYPE_APPLICATION_OVERLAY,
					LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		}
		if(touchView == null){
			touchView = new TouchView(context);
			touchView.setVisibility(View.GONE);
			windowManager.addView(touchView, l);
		}
	}
	
	public void hideStatus(){
		if(statusView != null){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(statusView);
			statusView = null;
		}
	}
	public void hideDrawView(){
		if(drawView != null){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(drawView);
			// Clearing the reference lets a later show call add a fresh view and makes pending
			// runnables skip their work.
			drawView = null;
		}
	}
	public void hideLaserView(){
		if(laserView != null){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(laserView);
			laserView = null;
		}
	}
	public void hideTouchView(){
		if(touchView != null){
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(touchView);
			touchView = null;
		}
	}
	/**
	 * type 2 hides the layer and 10 hides and clears it. 11 and 12 only set the stroke width or
	 * colour. Any other value shows the layer and adds a shape from the given coordinates and
	 * style.
	 */
	public void runDraw(final byte type, final short x0, final short y0, final short x1, final short y1, final int strokeWidth, final int color){
		if(drawView != null){
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	// hideDrawView may have run between post and execution, so the field is
	            	// checked again on the handler thread.
	            	if(drawView == null) return;
	            	switch(type){
					case 2:
						if(drawView.getVisibility() == View.VISIBLE)
							drawView.setVisibility(View.GONE);
						break;
					case 10:
						if(drawView.getVisibility() == View.VISIBLE)
							drawView.setVisibility(View.GONE);
						drawView.clear();
						drawView.invalidate();
						break;
					case 11:
						drawView.setStrokeWidth(strokeWidth);
						break;
					case 12:
						drawView.setColor(color);
						break;
					default:
						if(drawView.getVisibility() == View.INVISIBLE || drawView.getVisibility() == View.GONE)
							drawView.setVisibility(View.VISIBLE);
						drawView.addShape(type, x0, y0, x1, y1, strokeWidth, color);
						drawView.invalidate();
						break;
					}
	            }
			});
		}
	}
	/**
	 * Type 1 starts the pointer and shows it only if it is INVISIBLE. Type 2 shows it if it is
	 * INVISIBLE or GONE, then moves it to the point. Type 3 hides and stops it. Other types do
	 * nothing.
	 */
	public void runLaser(final byte type, final short x0, final short y0){
		if(laserView != null){
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	if(laserView == null) return;
	            	switch(type){
					case 1:
						if(laserView.getVisibility() == View.INVISIBLE)
							laserView.setVisibility(View.VISIBLE);
						laserView.startPointer();
						break;
					case 2:
						if(laserView.getVisibility() == View.INVISIBLE || laserView.getVisibility() == View.GONE)
							laserView.setVisibility(View.VISIBLE);
						laserView.movePointer(x0, y0);
						laserView.invalidate();
						break;
					case 3:
						if(laserView.getVisibility() == View.VISIBLE)
							laserView.setVisibility(View.GONE);
						laserView.stopPointer();
						laserView.invalidate();
						break;
					}
	            }
			});
		}
	}
	/**
	 * Mode 0 shows the layer and starts a trail at the first point, 1 appends a point, and 2 hides
	 * the layer and ends the trail. Each case invalidates so the view redraws.
	 */
	public void onTouchEvent(final int mode, final short x0, final short y0) {
		if (touchView != null) {
			handler.post(new Runnable() {
	            @Override
	            public void run() {
	            	if (touchView == null) return;
	            	switch (mode) {
					case 0:					
						if (touchView.getVisibility() == View.INVISIBLE || touchView.getVisibility() == View.GONE) {
							touchView.setVisibility(View.VISIBLE);
						}
						touchView.startTouch();
						touchView.addTouchPoint(x0, y0);
						touchView.invalidate();
						break;
					case 1:
						if (touchView.getVisibility() == View.INVISIBLE || 
								touchView.getVisibility() == View.GONE) {
							touchView.setVisibility(View.VISIBLE);
						}
						touchView.addTouchPoint(x0, y0);
						touchView.invalidate();
						break;
					case 2:
						if (touchView.getVisibility() == View.VISIBLE) {
							touchView.setVisibility(View.GONE);
						}
						touchView.endTouch();
						touchView.invalidate();
						break;
					}
	            }
			});
		}
	}	
}
