/*
 * Decodes a raw GIF with Movie and sizes the view to the movie's own pixels. Each draw picks the
 * frame from the time elapsed since setMovieResource, then invalidates the view while it is
 * visible, so drawing repeats and the animation loops.
 */
package com.sybeza.mobileappshell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Plays a GIF from the app's raw resources, over and over. */
public class GifView extends View {
	private Movie movie;
	private long start;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("deprecation")
	public void setMovieResource(int rawId) {
		movie = Movie.decodeStream(getResources().openRawResource(rawId));
		// The clock restarts here, so a new resource plays from its first frame.
		start = SystemClock.uptimeMillis();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else setMeasuredDimension(movie.width(), movie.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) return;
		// Movie.duration can be 0, for example for a single-frame image; 1000 avoids a modulo by
		// zero.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		// For example, 2500 ms elapsed with a 1000 ms movie shows the frame at 500 ms.
		movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
		movie.draw(canvas, 0, 0);
		// Once hidden, the view stops asking for redraws, and the redraw loop ends there.
		if (getVisibility() == VISIBLE) invalidate();
	}
}
