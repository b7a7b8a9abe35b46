// Stand-in for the Zopim chat SDK (com.zopim.android.sdk): which fields the form before a chat asks for.
package com.zopim.android.sdk.prechat;

public class PreChatForm {

    public enum Field {
        NOT_REQUIRED,
        OPTIONAL,
        REQUIRED
    }

    Field name = Field.NOT_REQUIRED;
    Field email = Field.NOT_REQUIRED;
    Field phoneNumber = Field.NOT_REQUIRED;
    Field department = Field.NOT_REQUIRED;
    Field message = Field.NOT_REQUIRED;

    public static class Builder {
        private final PreChatForm form = new PreChatForm();

        public Builder name(Field field) {
            form.name = field;
            return this;
        }

        public Builder email(Field field) {
            form.email = field;
            return this;
        }

        public Builder phoneNumber(Field field) {
            form.phoneNumber = field;
            return this;
        }

        public Builder department(Field field) {
            form.department = field;
            return this;
        }

        public Builder message(Field field) {
            form.message = field;
            return this;
        }

        public PreChatForm build() {
            PreChatForm built = new PreChatForm();
            built.name = form.name;
            built.email = form.email;
            built.phoneNumber = form.phoneNumber;
            built.department = form.department;
            built.message = form.message;
            return built;
        }
    }
}
