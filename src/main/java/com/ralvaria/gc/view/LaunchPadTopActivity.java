/*
 * Launch pad along the top screen edge. It passes the TOP type, uses the horizontal layout with
 * column items, and combines TOP with the stored horizontal position. It uses the top border
 * drawable.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.Gravity;

import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;

public class LaunchPadTopActivity extends AbstractLaunchPadActivity {

	public LaunchPadTopActivity() {
		super(LaunchpadTypeEnum.TOP);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");
		PropertiesRepository prop = PropertiesRepository.getInstance(this);
		super.onCreate(savedInstanceState,
				R.layout.launch_pad_horizontal_activity, R.layout.launch_pad_col,
				Gravity.TOP | prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
				R.drawable.lp_top_border);
	}

}
