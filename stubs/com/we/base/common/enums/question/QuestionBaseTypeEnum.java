// Stand-in for the platform's question enums, which can't be had here.
package com.we.base.common.enums.question;

public enum QuestionBaseTypeEnum {
    RADIO, MULTIPLE, DETERMINE, FILLBLANK_OBJECTIVE, SUBJECTIVE, COMPOUND;

    public String key() {
        return name().toLowerCase();
    }
}
