/*
 * A plain holder of text fields, empty by default; height and target weight are kept apart from
 * their units in heightUnit and targetWeightUnit.
 */
package com.dalriro.bluecareplus.model;

import java.io.Serializable;

/** One row of user_profile. */
public class UserProfile implements Serializable {
    public String idx = "";
    public String userKey = "";
    public String type = "";
    public String name = "";
    public String birthday = "";
    public String gender = "";
    public String height = "";
    public String heightUnit = "";
    public String targetWeight = "";
    public String targetWeightUnit = "";
    public String imageUri = "";
    public String inputDate = "";
}
