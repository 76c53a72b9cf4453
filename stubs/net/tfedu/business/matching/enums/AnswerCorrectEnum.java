// Stand-in for the platform's matching enums, which can't be had here.
package net.tfedu.business.matching.enums;

public enum AnswerCorrectEnum {
    /** not marked */
    DEFAULT(0),
    /** right */
    RIFGHT(1);

    private final int key;

    AnswerCorrectEnum(int key) {
        this.key = key;
    }

    public int intKey() {
        return key;
    }
}
