/*
 * A serializable set of public text fields, one per user_log column, each defaulting to an empty
 * string instead of null, so any of them can be compared or shown without a null check; being
 * Serializable, a record can be put into an Intent or Bundle.
 */
package com.dalriro.bluecareplus.model;

import java.io.Serializable;

/**
 * One row of user_log: a weight, glucose, blood pressure, memo or food record of a profile.
 * Every value is kept as text, as the table stores it.
 */
public class HealthRecord implements Serializable {
    public String logId = "";
    public String userId = "";
    public String deviceId = "";
    public String inputDate = "";
    public String category = "";
    public String visibleState = "";
    public String inputType = "";
    public String weightValue = "";
    public String bodyFatValue = "";
    public String visceralFatValue = "";
    public String bodyWaterValue = "";
    public String muscleValue = "";
    public String boneValue = "";
    public String bmrValue = "";
    public String bodyAge = "";
    public String glucoseEvent = "";
    public String glucoseValue = "";
    public String btSeqNum = "";
    public String bpSysValue = "";
    public String bpDiaValue = "";
    public String memo = "";
    public String memoUrl = "";
    public String foodName = "";
    public String foodInputKcal = "";
    public String foodInputSumKcal = "";
    public String foodTodayKcal = "";
    public String foodSpaceKcal = "";
    public String foodActivityType = "";
}
