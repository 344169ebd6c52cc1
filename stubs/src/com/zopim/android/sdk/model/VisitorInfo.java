package com.zopim.android.sdk.model;

/**
 * Stand-in for the Zopim chat SDK's VisitorInfo: who is chatting (name, email, a note for the
 * agent), built with VisitorInfo.Builder.
 */
public class VisitorInfo {

    private final String name;
    private final String email;
    private final String note;

    private VisitorInfo(Builder builder) {
        name = builder.name;
        email = builder.email;
        note = builder.note;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getNote() {
        return note;
    }

    public static class Builder {
        private String name = "";
        private String email = "";
        private String note = "";

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder note(String note) {
            this.note = note;
            return this;
        }

        public VisitorInfo build() {
            return new VisitorInfo(this);
        }
    }
}
