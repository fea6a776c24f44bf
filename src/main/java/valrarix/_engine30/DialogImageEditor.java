package valrarix._engine30;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Shows a bitmap with a crop frame of a fixed aspect ratio (width / height). The frame starts as
 * the largest of that ratio fitting the bitmap; a pinch scales it within [minScale, 1], a drag
 * moves it, and it always stays inside the bitmap. OK crops to the frame, Cancel keeps
 * getModifiedBitmap() null. The OK and Cancel buttons have the ids android.R.id.button1 and button2.
 */
public class DialogImageEditor extends Dialog {
	private float aspectRatio = 1.0f;
	private float minScale = 0.25f;
	private float scale = 1.0f;
	// frame centre, in bitmap pixels
	private float centerX;
	private float centerY;
	private final Rect frame = new Rect();

	private Bitmap bitmap = null;
	private Bitmap modifiedBitmap = null;
	private final CropView cropView;

	public DialogImageEditor(Context context) {
		super(context);
		cropView = new CropView(context);

		Button ok = new Button(context);
		ok.setId(android.R.id.button1);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap != null) {
					modifiedBitmap = Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
					// a full-size frame of an immutable bitmap returns the bitmap itself, which the
					// caller recycles on dismiss
					if (modifiedBitmap == bitmap) modifiedBitmap = bitmap.copy(bitmap.getConfig(), false);
				}
				dismiss();
			}
		});
		Button cancel = new Button(context);
		cancel.setId(android.R.id.button2);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// the weight lets the image shrink so the buttons stay on screen
		layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(buttons);
		setContentView(layout);
	}

	public void setAspectRatio(float aspectRatio) {
		this.aspectRatio = aspectRatio;
		updateFrame();
	}

	public void setMinScale(float minScale) {
		this.minScale = minScale;
		updateFrame();
	}

	/**
	 * A new bitmap resets the frame to full size, centred, and clears the result.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		modifiedBitmap = null;
		scale = 1.0f;
		if (bitmap != null) {
			centerX = bitmap.getWidth() / 2.0f;
			centerY = bitmap.getHeight() / 2.0f;
		}
		updateFrame();
		cropView.requestLayout();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Bitmap getModifiedBitmap() {
		return modifiedBitmap;
	}

	/**
	 * Recomputes the frame from scale, aspect ratio and centre, clamping both scale and centre.
	 */
	private void updateFrame() {
		if (bitmap == null) return;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		scale = Math.max(minScale, Math.min(1.0f, scale));
		float fullWidth = Math.min(bitmapWidth, bitmapHeight * aspectRatio);
		int width = Math.max(1, Math.min(bitmapWidth, Math.round(fullWidth * scale)));
		int height = Math.max(1, Math.min(bitmapHeight, Math.round(fullWidth / aspectRatio * scale)));
		centerX = Math.max(width / 2.0f, Math.min(bitmapWidth - width / 2.0f, centerX));
		centerY = Math.max(height / 2.0f, Math.min(bitmapHeight - height / 2.0f, centerY));
		int left = Math.min(bitmapWidth - width, Math.round(centerX - width / 2.0f));
		int top = Math.min(bitmapHeight - height, Math.round(centerY - height / 2.0f));
		frame.set(left, top, left + width, top + height);
		cropView.invalidate();
	}

	/**
	 * Draws the bitmap fitted into the view with the frame on top; handles pinch and drag.
	 */
	private class CropView extends View {
		private final Paint paint = new Paint();
		private final Rect viewRect = new Rect();
		private final ScaleGestureDetector scaleDetector;
		private float lastX;
		private float lastY;
		private boolean dragging = false;

		CropView(Context context) {
			super(context);
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3.0f);
			scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					scale *= detector.getScaleFactor();
					updateFrame();
					return true;
				}
			});
		}

		/** Screen pixels per bitmap pixel, fitting the bitmap into the view. */
		private float viewScale() {
			if ((bitmap == null) || (getWidth() == 0) || (getHeight() == 0)) return 1.0f;
			return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = (bitmap == null) ? 0 : width * bitmap.getHeight() / bitmap.getWidth();
			setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) return;
			float viewScale = viewScale();
			viewRect.set(0, 0, Math.round(bitmap.getWidth() * viewScale), Math.round(bitmap.getHeight() * viewScale));
			canvas.drawBitmap(bitmap, null, viewRect, null);
			canvas.drawRect(frame.left * viewScale, frame.top * viewScale, frame.right * viewScale, frame.bottom * viewScale, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// a drag starts again only after a move with a single finger, so lifting one
				// finger of a pinch does not jump the frame
				if (dragging && (event.getPointerCount() == 1) && !scaleDetector.isInProgress()) {
					centerX += (event.getX() - lastX) / viewScale();
					centerY += (event.getY() - lastY) / viewScale();
					updateFrame();
				}
				dragging = (event.getPointerCount() == 1);
				break;
			default:
				dragging = false;
				break;
			}
			lastX = event.getX();
			lastY = event.getY();
			return true;
		}
	}
}
