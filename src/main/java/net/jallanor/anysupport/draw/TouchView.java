/*
 * Draws the agent's current touch trail: startTouch begins a new path, addTouchPoint appends
 * points, and endTouch drops the path so nothing is drawn.
 */
package net.jallanor.anysupport.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;

import unnamed.StrokePath;

/**
 * The trail of the agent's touch, from its start to its end.
 */
public class TouchView extends View {
	private StrokePath path;

	public TouchView(Context context) {
		super(context);
	}

	public void startTouch() {
		path = new StrokePath(8, 0xAA1E90FF);
	}

	public void addTouchPoint(short x, short y) {
		// Needs startTouch first; before it or after endTouch, path is null and this throws
		// NullPointerException.
		path.addPoint(x, y);
	}

	public void endTouch() {
		path = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (path == null) {
			return;
		}
		ArrayList<Point> points = path.getPoints();
		for (int i = 0; i < points.size(); i++) {
			Point point = points.get(i);
			// The first point is drawn as a dot, so a one-point trail still shows; each later
			// point joins the one before it.
			if (i == 0) {
				canvas.drawCircle(point.x, point.y, 6, path.getPaint());
			} else {
				Point last = points.get(i - 1);
				canvas.drawLine(last.x, last.y, point.x, point.y, path.getPaint());
			}
		}
	}
}
