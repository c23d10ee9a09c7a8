package com.dalvodex.gesturecontrol.view;

import android.os.Bundle;
import android.view.Gravity;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

/**
 * Launchpad docked to the top edge. Unlike the side pads, it uses the horizontal layout.
 */
public class LaunchPadTopActivity extends AbstractLaunchPadActivity {

	public LaunchPadTopActivity() {
		super(LaunchpadTypeEnum.TOP);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");
		PropertiesRepository prop = PropertiesRepository.getInstance(this);
		// TOP is fixed. The horizontal position saved for the TOP type supplies the rest of the
		// gravity.
		super.onCreate(savedInstanceState,
				R.layout.launch_pad_horizontal_activity,
				Gravity.TOP | prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
				R.drawable.lp_top_border);
	}

}
