/*
 * Keeps the points of one freehand stroke in order, with a stroke-style Paint holding its width
 * and colour. getPoints returns the live list.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

public class StrokePath {

	private ArrayList<Point> points = new ArrayList<Point>();
	private Paint paint = new Paint();
	
	public StrokePath(float strokeWidth, int color) {
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
	}
	
	public void addPoint(int x, int y) {
		points.add(new Point(x, y));
	}

	public ArrayList<Point> getPoints() {
		return points;
	}
	
	public Paint getPaint() {
		return paint;
	}
	
}
