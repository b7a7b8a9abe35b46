// Stand-in for the ThreatMetrix device profiling SDK (com.threatmetrix.TrustDefender): the options of one profiling request.
package com.threatmetrix.TrustDefender;

import java.util.ArrayList;
import java.util.List;

public class ProfilingOptions {

    List<String> customAttributes = new ArrayList<>();

    public ProfilingOptions setCustomAttributes(List<String> customAttributes) {
        this.customAttributes = customAttributes == null ? new ArrayList<String>() : new ArrayList<>(customAttributes);
        return this;
    }
}
