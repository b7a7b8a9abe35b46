// Stand-in for the Zopim chat SDK (com.zopim.android.sdk): who the visitor is.
package com.zopim.android.sdk.model;

public class VisitorInfo {

    private String name;

    public String getName() {
        return name;
    }

    public static class Builder {
        private String name;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public VisitorInfo build() {
            VisitorInfo info = new VisitorInfo();
            info.name = name;
            return info;
        }
    }
}
