/*
 * A plain holder of ints that the caller fills in; every field starts at 0, the lowest level,
 * until it is set.
 */
package com.dalriro.bluecareplus.model;

/**
 * What BodyIndexCalculator.assess returns: a level per measure (0..3 from low to high, 4 when the
 * measure is missing) and the body age.
 */
public class BodyAgeResult {
    public int bmiLevel;
    public int subcutaneousLevel;
    public int visceralLevel;
    public int waterLevel;
    public int muscleLevel;
    public int obesityLevel;
    public int bodyAge;
}
