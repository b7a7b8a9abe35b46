package com.live.royal.host;

/**
 * A device on which seed user Elke (10004), whose country is in the EU, signed in before: her account
 * and session saved as SavedAccountApp saves Mira's (with her country as the account's language, as her
 * sign-in's user info carries it), the usage agreement accepted, and the policy version the app recorded
 * at her first home (10001, its own while the sign-in check has not answered).
 * For a test class: {@code @Config(application = EuAccountApp.class)}.
 */
public class EuAccountApp extends SavedAccountApp {
    @Override
    void beforeStart() {
        saveAccount("10004", "DE");
        // The policy version agreed to, as the home saves it for a new user (VideoListActivity.isNeedShowPolicyDialog).
        getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit().putBoolean("is_agree_policy_from_home_10004", true)
                .putInt("is_agree_policy_version_10004", 10001).commit();
    }
}
