// Replaces net.nova123.lib.ui.roundimage.RoundImageView (outside base library): an ImageView that draws its image clipped to a circle.
package net.nova123.lib.ui.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

	private final Path mClipPath = new Path();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 圆心在内容区中心，半径取内容区宽高较小者的一半
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		mClipPath.reset();
		mClipPath.addCircle(left + width / 2f, top + height / 2f, Math.min(width, height) / 2f,
				Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
