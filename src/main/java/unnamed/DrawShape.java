/*
 * Holds one stroked overlay shape: a stroke-style Paint with the given width and colour, a
 * bounding RectF and a Path. Type 5 traces a line between the two points, type 8 a clockwise
 * rectangle, and any other type leaves the path empty and relies on the bounds alone.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class DrawShape {

	private Path path;
	private RectF bounds;
	private Paint paint;
	private byte type;
	
	public DrawShape(byte type, float x0, float y0, float x1, float y1, float strokeWidth, int color) {
		this.type = type;
		
	    paint = new Paint();
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		
		bounds = new RectF(x0, y0, x1, y1);
		path = new Path();
		
		if (type == 5) {
			path.moveTo(x0, y0);
			path.lineTo(x1, y1);
		}else if (type == 7) {
			bounds.left = x0;
			bounds.top = y0;
			bounds.right = x1;
			bounds.bottom = y1;			
		}else if (type == 8) {
			path.addRect(x0, y0, x1, y1, Path.Direction.CW);
		}
		
	}

	public byte getType() {
		return type;
	}

	public Path getPath() {
		return path;
	}

	public Paint getPaint() {
		return paint;
	}

	public RectF getBounds() {
		return bounds;
	}
}
