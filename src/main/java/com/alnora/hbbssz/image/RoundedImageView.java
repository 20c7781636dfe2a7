/*
 * An ImageView that clips its drawing to a rectangle with 8dp rounded corners and loads remote
 * images through ImageDownLoader. Results that come back late for an older url are dropped.
 */
package com.alnora.hbbssz.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alnora.hbbssz.MyApp;
import com.alnora.hbbssz.total.imagedownloader.OnImageDownloadedReturn;

public class RoundedImageView extends ImageView {
    /**
     * The path and rect are reused on every draw, so onDraw allocates nothing.
     */
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private String url;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 8dp in pixels: on a screen with density 3 the radius is 24px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Clipping before super.onDraw makes the image itself follow the rounded shape.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }

    public void setImageWidth(int width) {
        // This needs layout params, which exist only once the view is in a layout; the new size
        // takes effect through requestLayout.
        getLayoutParams().width = width;
        requestLayout();
    }

    public void setImageHeight(int height) {
        getLayoutParams().height = height;
        requestLayout();
    }

    /**
     * shows the placeholder, then the image of url, downloaded to path
     */
    public void setUrl(final String url, String path, int placeholderResId) {
        this.url = url;
        setImageResource(placeholderResId);
        ImageDownLoader.getInstance().downloadImage(url, path, this, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bitmap, Object object, ImageView imageView, boolean isCache) {
                // The field holds the latest url. A result for an earlier url, as when a reused
                // view is bound again, is ignored so it can't replace the newer image.
                if (url.equals(RoundedImageView.this.url)) {
                    setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailed() {
                MyApp.saveLog("RoundedImageView setUrl failed " + url, "image.log");
            }
        });
    }
}
