package com.live.royal.host;

import org.robolectric.annotation.Config;

/**
 * The start command (README, "Start") on a device where seed user Elke (10004, country DE) signed in
 * before (EuAccountApp), which the policy prompt is asked on: -Dtest=EuDeviceStart.
 */
@Config(application = EuAccountApp.class)
public class EuDeviceStart extends AppStart {
}
