/*
 * Draws a colour wheel and turns touches on it into colours for a listener. onDraw paints a hue
 * sweep, then a white radial fade over it with the same paint. onTouchEvent maps the touch point
 * back to a hue by its angle and a saturation by its distance, so both methods must use the same
 * centre and the radius from getRadius. setOpen switches both to the grey state that ignores
 * touches, and redraws.
 */
package io.xlink.ldssmarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the hue follows the angle around the centre and the saturation the distance from
 * it. While the light is off the wheel is grey and ignores touches.
 */
public class RgbView extends View {
	/**
	 * Red ends the list as well as starting it, so the sweep meets itself at 0° without a seam.
	 * With null positions the seven colours are spread evenly, 60° apart.
	 */
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorChangedListener listener;
	private boolean open = true;

	public RgbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnColorChangedListener {
		/**
		 * The colour where the finger was lifted.
		 */
		void onColorChanged(int pixel);

		/**
		 * The colour under the finger while it moves.
		 */
		void onMoveColor(int pixel);
	}

	public void setOnColorChangedListener(OnColorChangedListener l) {
		listener = l;
	}

	public void setOpen(boolean open) {
		this.open = open;
		invalidate();
	}

	private float getRadius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = getRadius();
		// Before layout the size is 0, and RadialGradient refuses a radius that is not positive.
		if (r <= 0) {
			return;
		}
		if (open) {
			paint.setShader(new SweepGradient(cx, cy, HUES, null));
			canvas.drawCircle(cx, cy, r, paint);
			// The second pass is white at the centre fading to transparent at the rim, so the
			// drawn colour grows more saturated outward, as onTouchEvent assumes.
			paint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF,
					Shader.TileMode.CLAMP));
		} else {
			// The shader must be cleared, or it would paint over the grey colour.
			paint.setShader(null);
			paint.setColor(Color.GRAY);
		}
		canvas.drawCircle(cx, cy, r, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the gesture unconsumed, so while closed the view gets no further
		// events of it.
		if (!open || listener == null || getRadius() <= 0) {
			return false;
		}
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		// With y growing downward, atan2 runs clockwise like the sweep. Its -180..180 result is
		// moved to 0..360, so a touch straight below the centre (dx 0, dy 10) gives hue 90.
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		if (hue < 0) {
			hue += 360;
		}
		// Clamped to 1 so that touches in the corners, outside the circle, give the rim colour. On
		// radius 100, a touch 50 px out gives 0.5.
		float saturation = Math.min(1f, (float) Math.hypot(dx, dy) / getRadius());
		int pixel = Color.HSVToColor(new float[] { hue, saturation, 1f });
		// Only the lift is final; down, move and any other action go to onMoveColor.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			listener.onColorChanged(pixel);
		} else {
			listener.onMoveColor(pixel);
		}
		return true;
	}
}
