// Stand-in for the platform's matching enums, which can't be had here.
package net.tfedu.business.matching.enums;

public enum MatchingExercisesStateEnum {
    /** submitted */
    LEARNED(3);

    private final int key;

    MatchingExercisesStateEnum(int key) {
        this.key = key;
    }

    public int intKey() {
        return key;
    }
}
