/*
 * Map fragment whose view sits inside a FrameLayout that reports touch-down and touch-up to an
 * optional listener before normal dispatch, so a screen can react when the user starts or stops
 * touching the map. newInstance stores the listener on the fragment, and onCreateView hands it to
 * the wrapper. getView returns the inner map view rather than the wrapper.
 */
package studio.solsanor.wasteapp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

public class TouchableMapFragment extends MapFragment {

	private View mOriginalContentView;
	private TouchableWrapper mTouchView;

	public static TouchableMapFragment newInstance(OnMapTouchEvent onMapTouchEvent) {
		// The listener belongs to this fragment alone; those from newInstance() have none.
		TouchableMapFragment fragment = new TouchableMapFragment();
		fragment.mOnMapTouchEvent = onMapTouchEvent;
		return fragment;
	}

	public static TouchableMapFragment newInstance() {
		return new TouchableMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The map's own view becomes the wrapper's only child, so every touch on the map passes
		// through the wrapper first.
		mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
		mTouchView = new TouchableWrapper(getActivity());
		mTouchView.addView(mOriginalContentView);
		// Hands the fragment's listener to the wrapper when the view is created.
		mTouchView.setOnMapTouchEvent(mOnMapTouchEvent);
		return mTouchView;
	}

	@Override
	public View getView() {
		// Returns the unwrapped map view, not the wrapper that onCreateView handed to the
		// framework.
		return mOriginalContentView;
	}

	public interface OnMapTouchEvent {
		void onActionDown();
		void onActionUp();
	}

	private OnMapTouchEvent mOnMapTouchEvent;

	public static class TouchableWrapper extends FrameLayout {

		/**
		 * May be null; each callback below is guarded.
		 */
		private OnMapTouchEvent mOnMapTouchEvent;

		public TouchableWrapper(Context context) {
			super(context);
		}

		public void setOnMapTouchEvent(OnMapTouchEvent onMapTouchEvent) {
			mOnMapTouchEvent = onMapTouchEvent;
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			// Only down and up are reported; move and cancel events pass through without a
			// callback.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					if(mOnMapTouchEvent != null) {
						mOnMapTouchEvent.onActionDown();
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					if(mOnMapTouchEvent != null) {
						mOnMapTouchEvent.onActionUp();
					}
					break;
				}
			}
			// Always forwards to normal dispatch, so the listener only observes touches and never
			// consumes them.
			return super.dispatchTouchEvent(event);
		}
	}
}
