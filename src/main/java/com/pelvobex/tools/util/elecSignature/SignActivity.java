/*
 * The layout supplies the holder view_elecsign and three buttons. onCreate adds a Pad that fills
 * the holder and wires up the buttons. OK renders the Pad into a new bitmap and stores it in the
 * static App.sign before finishing, so after RESULT_OK the caller reads the signature from there.
 */
package com.pelvobex.tools.util.elecSignature;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sybeza.mobileappshell.App;
import com.sybeza.mobileappshell.R;

/**
 * A signature pad: the finger draws on view_elecsign; clear starts again, OK keeps the drawing in
 * App.sign and returns RESULT_OK, cancel returns RESULT_CANCELED.
 */
public class SignActivity extends Activity {
	private Pad pad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_elecsignature);
		pad = new Pad(this);
		((ViewGroup) findViewById(R.id.view_elecsign)).addView(pad,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		findViewById(R.id.tablet_clear).setOnClickListener(v -> pad.clear());
		findViewById(R.id.tablet_ok).setOnClickListener(v -> {
			App.sign = pad.drawing();
			setResult(RESULT_OK);
			finish();
		});
		findViewById(R.id.tablet_cancel).setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
	}

	/** Draws the finger's strokes, black on white. */
	static class Pad extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path path = new Path();

		Pad(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			setBackgroundColor(Color.WHITE);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			// Each touch-down starts a new subpath in the same Path, so earlier strokes stay until
			// clear. Any other action only redraws.
			if (e.getAction() == MotionEvent.ACTION_DOWN) path.moveTo(e.getX(), e.getY());
			else if (e.getAction() == MotionEvent.ACTION_MOVE) path.lineTo(e.getX(), e.getY());
			invalidate();
			// Returning true keeps the gesture's move events coming to this view.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			canvas.drawPath(path, paint);
		}

		void clear() {
			path.reset();
			invalidate();
		}

		Bitmap drawing() {
			// Kept at least 1 by 1 because createBitmap rejects zero sizes, which a view has
			// before layout. draw paints both the white background and the strokes.
			Bitmap bmp = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			draw(new Canvas(bmp));
			return bmp;
		}
	}
}
