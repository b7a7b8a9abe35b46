package com.cm.kinfoc;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity start to report: the activity, or else the table name, with its parameters.
 */
public class ActivityReportStartInfo {
    public Activity activity;
    public String tableName;
    public Bundle params;
}
