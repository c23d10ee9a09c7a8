package com.dalvodex.gesturecontrol.view;

import android.os.Bundle;
import android.view.Gravity;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

/**
 * Launchpad docked to the left screen edge. It uses the vertical layout and the left border
 * drawable.
 */
public class LaunchPadLeftActivity extends AbstractLaunchPadActivity {

    public LaunchPadLeftActivity() {
        super(LaunchpadTypeEnum.LEFT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");
        PropertiesRepository prop = PropertiesRepository.getInstance(this);
        // LEFT is fixed. The gravity of the vertical position saved for this launchpad type is
        // ORed in as the second component.
        super.onCreate(savedInstanceState,
                R.layout.launch_pad_vertical_activity,
                Gravity.LEFT | prop.getLaunchpadVerticalPosition(this, getType()).getGravity(),
                R.drawable.lp_left_border);
    }

}
