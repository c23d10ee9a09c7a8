/*
 * Launch pad activity of the bottom type: a horizontal layout with column items, docked to the
 * bottom edge at the stored horizontal position for this type, with a bottom border.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.Gravity;

import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;

public class LaunchPadBottomActivity extends AbstractLaunchPadActivity {

    public LaunchPadBottomActivity() {
        super(LaunchpadTypeEnum.BOTTOM);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SLF is initialised before the first log call and before the base onCreate.
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");
        PropertiesRepository prop = PropertiesRepository.getInstance(this);

        super.onCreate(savedInstanceState, R.layout.launch_pad_horizontal_activity, R.layout.launch_pad_col,
                Gravity.BOTTOM | prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
                R.drawable.lp_bottom_border);
    }
}
