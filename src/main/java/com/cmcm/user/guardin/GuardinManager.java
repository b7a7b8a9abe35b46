/*
 * Holds a host id, a source and a state for guard handling, and owns an optional GuardInfoDialog
 * that dismissDialog closes.
 */
package com.cmcm.user.guardin;

import java.util.HashMap;

public class GuardinManager {

    private GuardInfoDialog dialog;


    private String hostId;

    private int source;


    private int state = 0;
    public static HashMap<String, Long> timeMap = new HashMap<>();
    public GuardinInterface listener;

    public interface GuardinInterface {
    }


    public GuardinManager(String hostId, int source) {
        this.hostId = hostId;
        this.source = source;
        this.state = 0;
    }



    /**
     * The field is cleared after dismiss, so repeated calls do nothing.
     */
    public final void dismissDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }

    }

}
