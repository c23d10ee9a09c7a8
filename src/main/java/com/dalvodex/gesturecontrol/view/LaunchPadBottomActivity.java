package com.dalvodex.gesturecontrol.view;

import android.os.Bundle;
import android.view.Gravity;

import com.dalvodex.gesturecontrol.R;
import com.dalvodex.gesturecontrol.SLF;
import com.dalvodex.gesturecontrol.launchpad.LaunchpadTypeEnum;
import com.dalvodex.gesturecontrol.util.PropertiesRepository;

public class LaunchPadBottomActivity extends AbstractLaunchPadActivity {

    public LaunchPadBottomActivity() {
        super(LaunchpadTypeEnum.BOTTOM);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");
        PropertiesRepository prop = PropertiesRepository.getInstance(this);

        // Vertical gravity is fixed to BOTTOM. Only the horizontal position is read from the saved
        // settings for this launchpad type.
        super.onCreate(savedInstanceState, R.layout.launch_pad_horizontal_activity,
                Gravity.BOTTOM | prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
                R.drawable.lp_bottom_border);
    }
}
