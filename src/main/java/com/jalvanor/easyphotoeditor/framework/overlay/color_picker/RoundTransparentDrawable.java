/*
 * Draws a rounded rectangle with selected corners rounded, painting a tiled checkerboard inside
 * the shape and then the fill color over it, so translucent fills show the checkers through.
 * onBoundsChange rebuilds both the outline path and a pre-rendered checker bitmap for the new
 * size, and draw only blits that bitmap and fills the cached path. Corner flags and radius are
 * read at those rebuilds, so changes to them appear after the next bounds change.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.color_picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.jalvanor.easyphotoeditor.R;
import com.jalvanor.easyphotoeditor.util.Logger;

public class RoundTransparentDrawable extends Drawable {
    private static Bitmap createRoundedCheckerBitmap(final Bitmap bitmap, int width, int height, float cornerRadius, int tileSize, boolean roundTopLeft, boolean roundTopRight, boolean roundBottomRight, boolean roundBottomLeft) {
        // Renders the checkerboard, clipped to the rounded shape, into a new ARGB bitmap of the
        // given size. The shape is first painted opaque, then SRC_IN keeps tile pixels only where
        // the shape already has alpha, so cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        final RectF rectF = new RectF(0, 0, width, height);

        paint.setAntiAlias(true);
        paint.setColor(0xFF424242);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawARGB(0, 0, 0, 0);

        Path roundPath = new Path();

        buildRoundRectPath(roundPath, rectF, cornerRadius, roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);

        canvas.drawPath(roundPath, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Scales the tile without filtering to keep crisp checker edges, then recycles the input,
        // so the caller gives up the passed bitmap and must not use it again.
        Bitmap tileBitmap = Bitmap.createScaledBitmap(bitmap, tileSize, tileSize, false);
        bitmap.recycle();

        Rect tileRect = new Rect(0, 0, tileSize, tileSize);

        canvas.drawBitmap(tileBitmap, null, tileRect, paint);

        // Tiles cover the area in tileSize steps and the last row or column may overhang; for
        // example, a width of 50 with tile 16 draws columns at 0, 16, 32 and 48, and the bitmap's
        // edge cuts off the excess.
        for (int i = 0; i * tileSize < width; i++) {
            for (int j = 0; j * tileSize < height; j++) {
                tileRect.set(i * tileSize, j * tileSize, (i + 1) * tileSize, (j+ 1) * tileSize);
                canvas.drawBitmap(tileBitmap, null, tileRect, paint);
            }
        }

        return output;
    }

    /**
     * Rebuilds path in place as the outline of rectF, with quarter arcs of the given radius on
     * flagged corners and square corners elsewhere.
     */
    private static void buildRoundRectPath(Path path, RectF rectF, float radius, boolean roundTopLeft, boolean roundTopRight, boolean roundBottomRight, boolean roundBottomLeft) {

        RectF topRightRoundRect = new RectF();
        RectF bottomRightRoundRect = new RectF();
        RectF bottomLeftRoundRect = new RectF();
        RectF topLeftRoundRect = new RectF();

        // Each corner box is a square of side 2*radius set into its corner, so a 90-degree arc
        // inside it forms the rounded corner.
        topRightRoundRect.set(rectF.right - radius * 2, rectF.top, rectF.right, rectF.top + radius * 2);
        bottomRightRoundRect.set(rectF.right - radius * 2, rectF.bottom - radius * 2, rectF.right, rectF.bottom);
        bottomLeftRoundRect.set(rectF.left, rectF.bottom - radius * 2, rectF.left + radius * 2, rectF.bottom);
        topLeftRoundRect.set(rectF.left, rectF.top, rectF.left + radius * 2, rectF.top + radius * 2);

        path.reset();
        path.moveTo(rectF.left, rectF.top - radius);

        if (roundTopLeft) {
            // Sweeps from the left side (180 degrees) to the top (270); arcTo joins the arc to the
            // current point with a straight line.
            path.arcTo(topLeftRoundRect, 180, 90);
        } else {
            path.moveTo(rectF.left, rectF.top);
        }

        path.lineTo(rectF.right - radius, rectF.top);

        if (roundTopRight) {
            // Start angles follow the clockwise walk: -90 (top) for top-right, 0 (right) for
            // bottom-right, and 90 (bottom) for bottom-left.
            path.arcTo(topRightRoundRect, -90, 90);
        } else {
            path.lineTo(rectF.right, rectF.top);
        }

        path.lineTo(rectF.right, rectF.bottom - radius);

        if (roundBottomRight) {
            path.arcTo(bottomRightRoundRect, 0, 90);
        } else {
            path.lineTo(rectF.right, rectF.bottom);
        }

        path.lineTo(rectF.left - radius, rectF.bottom);

        if (roundBottomLeft) {
            path.arcTo(bottomLeftRoundRect, 90, 90);
        } else {
            path.lineTo(rectF.left, rectF.bottom);
        }

        path.lineTo(rectF.left, rectF.top - radius);

        path.close();
    }

    private Bitmap checkerBitmap;
    private Rect bounds = new Rect();
    private RectF boundsF = new RectF();
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept only after setCornerRadius sets radiusSet; otherwise each bounds change replaces it
     * with half the height.
     */
    private float cornerRadius = 20;
    private boolean radiusSet = false;
    private Path roundPath = new Path();
    private Context context;

    private boolean roundTopLeft = true;
    private boolean roundTopRight = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;

    public RoundTransparentDrawable(Context context) {
        this.context = context;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        radiusSet = true;
        // Uses the current bounds, which stay empty until setBounds is called; onBoundsChange then
        // rebuilds the path with this radius.
        buildRoundRectPath(roundPath, boundsF, this.cornerRadius, roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);
    }

    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        // Requests a redraw so the new color appears without a bounds change.
        this.invalidateSelf();
    }

    public void setRoundCorners(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        this.roundTopLeft = topLeft;
        this.roundTopRight = topRight;
        this.roundBottomRight = bottomRight;
        // Only stores the flags; the path and checker bitmap pick them up on the next
        // setCornerRadius or bounds change.
        this.roundBottomLeft = bottomLeft;
    }

    @Override
    public void draw(Canvas canvas) {
        Logger.log("RoundTransparentDrawable draw ");

        if (checkerBitmap != null) {
            Logger.log("RoundTransparentDrawable drawBitmap ", bounds.toString());
            canvas.drawBitmap(checkerBitmap, null, bounds, bitmapPaint);
        }

        // A fully transparent fill is skipped, which leaves only the checkers visible.
        if (fillPaint.getColor() != Color.TRANSPARENT) {
            Logger.log("RoundTransparentDrawable mRoundPath ", roundPath.toString());
            canvas.drawPath(roundPath, fillPaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // Intrinsic size is the last bounds, so it is 0 before setBounds is called.
        return (int) boundsF.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) boundsF.width();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);
        boundsF.set(bounds);

        Logger.log("RoundTransparentDrawable  bound", bounds.toString());

        if (!radiusSet) {
            // by default radius is half of the height
            cornerRadius = boundsF.height() / 2;
        }

        buildRoundRectPath(roundPath, boundsF, cornerRadius, roundTopLeft, roundTopRight, roundBottomRight, roundBottomLeft);

        // Zero-sized bounds skip the bitmap, since Bitmap.createBitmap rejects a zero width or
        // height; any previous checker bitmap stays in place.
        if (bounds.height() > 0 && bounds.width() > 0) {
            // draw new checker bitmap
            Bitmap checkerTile = BitmapFactory.decodeResource(context.getResources(), R.drawable.checker_background);
            int tileSize = (int) context.getResources().getDimension(R.dimen.color_picker_transparent_background_bitmap_size);

            this.checkerBitmap = createRoundedCheckerBitmap(checkerTile, bounds.width(), bounds.height(), this.cornerRadius, tileSize, this.roundTopLeft, this.roundTopRight, this.roundBottomRight, this.roundBottomLeft);
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

}
