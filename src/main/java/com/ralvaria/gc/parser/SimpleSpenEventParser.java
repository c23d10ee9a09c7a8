package com.ralvaria.gc.parser;

import android.content.Context;
import android.view.View;

import com.ralvaria.gc.util.SpenTriggerHandler;
import com.ralvaria.slf.SLF;

/**
 * Reads the lines of the S Pen device outside S Pen mode, where the touch screen drives the
 * gestures: only the pen's insert and remove switch lines are used, and they run the attach and
 * detach handling.
 */
public class SimpleSpenEventParser extends AbstractEventParser {

	private String separator050e01 = "0005 000e 00000001";
	private String separator050e00 = "0005 000e 00000000";
	private String separator051301 = "0005 0013 00000001";
	private String separator051300 = "0005 0013 00000000";

	private Context context;

	public SimpleSpenEventParser(Context context, View.OnTouchListener listener) {
		super(ParserEnum.SPEN, context, listener);
		this.context = context;
	}

	@Override
	public boolean parseInternal(String str) throws Exception {
		if (str.equals(separator050e01) || str.equals(separator051301)) {
			SLF.d("S Pen detached");
			SpenTriggerHandler.onSpenDetach(context);
		} else if (str.equals(separator050e00) || str.equals(separator051300)) {
			SLF.d("S Pen attached");
			SpenTriggerHandler.onSpenAttach(context);
		}
		return true;
	}

}
