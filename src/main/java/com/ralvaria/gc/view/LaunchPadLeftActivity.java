/*
 * Launch pad on the left screen edge. It passes the LEFT type to the base class, starts SLF
 * logging, and gives the base the vertical layout and row item layout. Its gravity is LEFT
 * combined with the stored vertical position for this type, and it uses the left border drawable.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.Gravity;

import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;

public class LaunchPadLeftActivity extends AbstractLaunchPadActivity {

    public LaunchPadLeftActivity() {
        super(LaunchpadTypeEnum.LEFT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");
        PropertiesRepository prop = PropertiesRepository.getInstance(this);
        super.onCreate(savedInstanceState,
                R.layout.launch_pad_vertical_activity, R.layout.launch_pad_row,
                Gravity.LEFT | prop.getLaunchpadVerticalPosition(this, getType()).getGravity(),
                R.drawable.lp_left_border);
    }

}
