package net.jallanor.anysupport.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The agent's laser pointer: a red dot where the agent points, while the pointer is on.
 */
public class LaserPointerView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean active;
	private float x;
	private float y;

	public LaserPointerView(Context context) {
		super(context);
		paint.setColor(0xCCFF2020);
	}

	public void startPointer() {
		active = true;
	}

	public void movePointer(short x, short y) {
		active = true;
		this.x = x;
		this.y = y;
	}

	public void stopPointer() {
		active = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (active) {
			canvas.drawCircle(x, y, 12, paint);
		}
	}
}
