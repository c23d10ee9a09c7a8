/*
 * A Preference that keeps the view the framework creates for it and passes that view to an
 * optional listener right after creation, so callers can adjust the widget. getView returns null
 * until onCreateView has run.
 */
package com.ralvaria.gc.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PreferenceWrapper extends Preference {
	private OnWidgetCreateListener onWidgetCreateListener;
	private View view;
	
	/**
	 * Callback run once for each view this preference creates.
	 */
	public static abstract class OnWidgetCreateListener {
		
		public abstract void onCreate(View view);
	}

	public PreferenceWrapper(Context context) {
		super(context);
	}

	public PreferenceWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceWrapper(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PreferenceWrapper(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setOnWidgetCreateListener(
			OnWidgetCreateListener onWidgetCreateListener) {
		this.onWidgetCreateListener = onWidgetCreateListener;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		this.view = super.onCreateView(parent);
		// A listener set after the view already exists is not called for that view.
		if (onWidgetCreateListener != null) {
			onWidgetCreateListener.onCreate(this.view);
		}
		return this.view;
	}

	public View getView() {
		return view;
	}

}
