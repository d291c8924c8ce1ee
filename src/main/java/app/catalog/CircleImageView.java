/*
 * An ImageView that draws its content clipped to a circle centered in the view. onSizeChanged
 * rebuilds the clip path for each new size, and onDraw applies it around the normal drawing.
 */
package app.catalog;

import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

import com.zenledor.cliente.MainActivity;

public final class CircleImageView extends ImageView {
    public final Path clipPath = new Path();

    public CircleImageView(MainActivity context) {
        super(context);
    }

    @Override public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        // The radius is half the shorter side: a 120×80 view gets center (60, 40) and radius 40.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override public final void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
