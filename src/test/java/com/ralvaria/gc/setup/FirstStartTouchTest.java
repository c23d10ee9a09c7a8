package com.ralvaria.gc.setup;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The first start of the touch app: the same steps as FirstStartTest, run against the touch app.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTouchTest extends FirstStartTest {
}
