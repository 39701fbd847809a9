package net.jallanor.anysupport.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

import unnamed.DrawShape;

/**
 * The agent's drawing over the screen: lines (5), ovals in bounds (7), rectangles (8); any other
 * kind is drawn as a segment, which is how free-hand strokes arrive.
 */
public class DrawView extends View {
	private final ArrayList<DrawShape> shapes = new ArrayList<DrawShape>();
	private float strokeWidth = 4;
	private int color = 0xFFFF0000;

	public DrawView(Context context) {
		super(context);
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * A shape without its own width or color takes the current ones.
	 */
	public void addShape(byte type, short x0, short y0, short x1, short y1, int width, int color) {
		if (color != 0) {
			setColor(color);
		}
		shapes.add(new DrawShape(type, x0, y0, x1, y1, width > 0 ? width : strokeWidth, this.color));
	}

	public void clear() {
		shapes.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (DrawShape shape : shapes) {
			if (shape.getType() == 7) {
				canvas.drawOval(shape.getBounds(), shape.getPaint());
			} else if (!shape.getPath().isEmpty()) {
				canvas.drawPath(shape.getPath(), shape.getPaint());
			} else {
				canvas.drawLine(shape.getBounds().left, shape.getBounds().top, shape.getBounds().right, shape.getBounds().bottom, shape.getPaint());
			}
		}
	}
}
