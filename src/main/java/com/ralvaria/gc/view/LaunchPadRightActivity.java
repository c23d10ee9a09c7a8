/*
 * Launch pad on the right screen edge. It mirrors the left one: RIGHT type, vertical layout and
 * row items. Its gravity is RIGHT combined with the stored vertical position for this type, and it
 * uses the right border drawable.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.Gravity;

import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;

public class LaunchPadRightActivity extends AbstractLaunchPadActivity {

	public LaunchPadRightActivity() {
		super(LaunchpadTypeEnum.RIGHT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");
		PropertiesRepository prop = PropertiesRepository.getInstance(this);
		super.onCreate(savedInstanceState,
				R.layout.launch_pad_vertical_activity, R.layout.launch_pad_row,
				Gravity.RIGHT | prop.getLaunchpadVerticalPosition(this, getType()).getGravity(),
				R.drawable.lp_right_border);
    }
}
