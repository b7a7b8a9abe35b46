// Stand-in for the ThreatMetrix device profiling SDK (com.threatmetrix.TrustDefender): a profiling request and its result.
package com.threatmetrix.TrustDefender;

public final class Profile {

    public enum Status {
        THM_OK("Okay"),
        THM_NotYet("Not yet"),
        THM_Connection_Error("There has been a connection issue, profiling incomplete"),
        THM_Internal_Error("An internal error occurred, profiling incomplete");

        private final String desc;

        Status(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    public static final class Handle {
        private final String sessionID;

        Handle(String sessionID) {
            this.sessionID = sessionID;
        }

        public String getSessionID() {
            return sessionID;
        }
    }

    public static final class Result {
        private final String sessionID;
        private final Status status;

        Result(String sessionID, Status status) {
            this.sessionID = sessionID;
            this.status = status;
        }

        public String getSessionID() {
            return sessionID;
        }

        public Status getStatus() {
            return status;
        }
    }

    private Profile() {
    }
}
