package com.dalvodex.gesturecontrol.view;

import android.os.Bundle;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

public class LaunchPadCenterActivity extends AbstractLaunchPadActivity {

    public LaunchPadCenterActivity() {
        super(LaunchpadTypeEnum.CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");
        PropertiesRepository prop = PropertiesRepository.getInstance(this);

        // Both the vertical and the horizontal gravity come from the saved settings for this
        // launchpad type. They are OR-ed into one gravity value.
        super.onCreate(savedInstanceState, R.layout.launch_pad_vertical_activity,
                prop.getLaunchpadVerticalPosition(this, getType()).getGravity() |
                        prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
                R.drawable.lp_center_border);
    }
}
