package com.cm.kinfoc;

import static org.junit.Assert.assertTrue;

import com.cmcm.startup.StartAssetsTest;
import com.cmcm.user.login.SignInSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The batch reporter (kinfoc.ini's server0) sends the start's reports once the usage agreement is given. */
@RunWith(RobolectricTestRunner.class)
public class BatchReportsTest {

    @Test
    public void theStartsBatchReportsReachTheServerAfterTheAgreement() throws Exception {
        SignInSteps.device();
        SignInSteps.startAndAgree();
        assertTrue(StartAssetsTest.reports("/kinfoc") > 0);
    }
}
