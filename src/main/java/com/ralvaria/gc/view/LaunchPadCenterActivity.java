/*
 * Launch pad activity of the center type: a vertical layout with row items and a center border,
 * placed by combining the stored vertical and horizontal gravity for this type.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;

import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;

public class LaunchPadCenterActivity extends AbstractLaunchPadActivity {

    public LaunchPadCenterActivity() {
        super(LaunchpadTypeEnum.CENTER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SLF.init(this);
        SLF.v("LaunchPadActivity onCreate");
        PropertiesRepository prop = PropertiesRepository.getInstance(this);

        // The two stored positions are OR-ed into a single gravity value.
        super.onCreate(savedInstanceState, R.layout.launch_pad_vertical_activity, R.layout.launch_pad_row,
                prop.getLaunchpadVerticalPosition(this, getType()).getGravity() |
                        prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
                R.drawable.lp_center_border);
    }
}
