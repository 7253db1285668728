/*
 * Turns raw body-composition readings and a user profile into a BMI, a banded level for each of
 * six measurements, an estimated body age and a few formatted values. Raw strings pass through
 * formatTenths, which decodes them with DateImageUtils.hexToFloat and scales them by a tenth.
 * calculateBmi and assess then parse that text back into floats. assess picks each level from
 * thresholds chosen by profile gender, where "1" takes one table and any other value the other,
 * and often by age band. It then adds the signed per-level scores, scales the sum by an age-band
 * factor and adds it to the age.
 */
package com.dalriro.bluecareplus.health;

import com.dalriro.bluecareplus.model.BodyAgeResult;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Holds only static methods and no fields, so no call affects another.
 */
public class BodyIndexCalculator {
    /**
     * Returns kilograms per square metre from a raw weight, which goes through formatTenths, and a
     * height in plain decimal centimetres, which does not. For example, a weight that decodes to
     * 700 becomes 70 kg, and height "175" gives 1.75 m, so 70 / 3.0625 ≈ 22.86.
     */
    public static float calculateBmi(String weight, String height) {
        // Either value empty yields 0, which assess treats as a missing measurement; a null
        // argument throws NullPointerException here instead.
        if (weight.equals("") || height.equals("")) {
            return 0f;
        }
        // A weight that fails to decode comes back as "0", so the BMI is 0 too. A height that is
        // not a decimal number makes Float.parseFloat throw NumberFormatException, which is not
        // caught here.
        float kg = Float.parseFloat(formatTenths(weight));
        float m = Float.parseFloat(height) / 100f;
        // Float division by a zero height does not throw: 70 kg gives Infinity and 0 kg gives NaN.
        return kg / (m * m);
    }

    // Each level is 0..3 from low to high; 4 marks a missing (zero) measurement.
    public static BodyAgeResult assess(UserProfile profile, HealthRecord previous) {
        BodyAgeResult result = new BodyAgeResult();
        // The age arrives as a decimal string; a non-integer string makes Integer.parseInt throw
        // NumberFormatException out of assess.
        int age = Integer.parseInt(DateImageUtils.calculateAge(profile.birthday));
        // The weight comes from the record, but the height comes from the profile.
        float bmi = calculateBmi(previous.weightValue, profile.height);
        // Each reading is scaled to whole units by formatTenths. An empty or undecodable reading
        // becomes 0, which every chain below checks first and maps to level 4 with no score.
        float visceral = Float.parseFloat(formatTenths(previous.visceralFatValue));
        float subcutaneous = Float.parseFloat(formatTenths(previous.bodyFatValue));
        float muscle = Float.parseFloat(formatTenths(previous.muscleValue));
        float water = Float.parseFloat(formatTenths(previous.bodyWaterValue));
        float obesity = Float.parseFloat(formatTenths(previous.boneValue));
        // Every score stays 0 unless a band sets it, so missing and mid-band readings do not shift
        // the body age.
        float bodyAgeY = 0.0f;
        float bmiScore = 0.0f;
        float visceralScore = 0.0f;
        float subcutaneousScore = 0.0f;
        float muscleScore = 0.0f;
        float waterScore = 0.0f;
        float obesityScore = 0.0f;
        // A height of "0" gives Infinity, which falls into level 3, or NaN, which matches no
        // branch and leaves bmiLevel at its default and bmiScore at 0.
        if (bmi == 0.0f) {
            // Zero BMI, from an empty input or a weight of 0, takes this branch and scores
            // nothing. In the bands below each upper bound is inclusive: exactly 22.9 is level 1
            // with -0.1, while 23.0 is level 2 with +0.1.
            result.bmiLevel = 4;
        } else if (bmi <= 18.5f) {
            result.bmiLevel = 0;
            bmiScore = -0.2f;
        } else if (bmi > 18.5f && bmi <= 22.9f) {
            result.bmiLevel = 1;
            bmiScore = -0.1f;
        } else if (bmi > 22.9f && bmi <= 24.9f) {
            result.bmiLevel = 2;
            bmiScore = 0.1f;
        } else if (bmi > 24.9f) {
            result.bmiLevel = 3;
            bmiScore = 0.2f;
        }
        // For gender "1", visceral cut-offs come in three age bands split at 38 and 58. Any other
        // gender uses two bands split at 58. In each table the cut-offs rise with age. Example:
        // gender "1", age 45, reading 25.0 falls above 23 and at most 28, so level 2 and +0.1.
        if (profile.gender.equals("1")) {
            if (age <= 38) {
                // The zero test must come before the bands, or a missing reading would be taken as
                // ≤ 11 and scored as level 0.
                if (visceral != 0.0f) {
                    if (visceral <= 11.0d) {
                        result.visceralLevel = 0;
                        visceralScore = -0.2f;
                    } else if (visceral > 11.0d && visceral <= 22.0d) {
                        result.visceralLevel = 1;
                        visceralScore = -0.1f;
                    } else if (visceral > 22.0d && visceral <= 27.0d) {
                        result.visceralLevel = 2;
                        visceralScore = 0.1f;
                    } else if (visceral > 27.0d) {
                        result.visceralLevel = 3;
                        visceralScore = 0.2f;
                    }
                } else {
                    result.visceralLevel = 4;
                }
            } else if (age > 38 && age <= 58) {
                if (visceral != 0.0f) {
                    if (visceral <= 12.0d) {
                        result.visceralLevel = 0;
                        visceralScore = -0.2f;
                    } else if (visceral > 12.0d && visceral <= 23.0d) {
                        result.visceralLevel = 1;
                        visceralScore = -0.1f;
                    } else if (visceral > 23.0d && visceral <= 28.0d) {
                        result.visceralLevel = 2;
                        visceralScore = 0.1f;
                    } else if (visceral > 28.0d) {
                        result.visceralLevel = 3;
                        visceralScore = 0.2f;
                    }
                } else {
                    result.visceralLevel = 4;
                }
            } else if (age > 58) {
                if (visceral != 0.0f) {
                    if (visceral <= 14.0d) {
                        result.visceralLevel = 0;
                        visceralScore = -0.2f;
                    } else if (visceral > 14.0d && visceral <= 25.0d) {
                        result.visceralLevel = 1;
                        visceralScore = -0.1f;
                    } else if (visceral > 25.0d && visceral <= 30.0d) {
                        result.visceralLevel = 2;
                        visceralScore = 0.1f;
                    } else if (visceral > 30.0d) {
                        result.visceralLevel = 3;
                        visceralScore = 0.2f;
                    }
                } else {
                    result.visceralLevel = 4;
                }
            }
        } else if (age <= 58) {
            // Example: a gender other than "1" aged 40 with a reading of 30.0 is above 29 and at
            // most 37, so level 2 and +0.1.
            if (visceral == 0.0f) {
                result.visceralLevel = 4;
            } else if (visceral <= 19.0d) {
                result.visceralLevel = 0;
                visceralScore = -0.2f;
            } else if (visceral > 19.0d && visceral <= 29.0d) {
                result.visceralLevel = 1;
                visceralScore = -0.1f;
            } else if (visceral > 29.0d && visceral <= 37.0d) {
                result.visceralLevel = 2;
                visceralScore = 0.1f;
            } else if (visceral > 37.0d) {
                result.visceralLevel = 3;
                visceralScore = 0.2f;
            }
        } else if (age > 58) {
            if (visceral == 0.0f) {
                result.visceralLevel = 4;
            } else if (visceral <= 22.0d) {
                result.visceralLevel = 0;
                visceralScore = -0.2f;
            } else if (visceral > 22.0d && visceral <= 31.0d) {
                result.visceralLevel = 1;
                visceralScore = -0.1f;
            } else if (visceral > 31.0d && visceral <= 39.0d) {
                result.visceralLevel = 2;
                visceralScore = 0.1f;
            } else if (visceral > 39.0d) {
                result.visceralLevel = 3;
                visceralScore = 0.2f;
            }
        }
        // Subcutaneous bands ignore age. The two gender tables differ only at the level 1/2
        // cut-off, 6.5 for gender "1" and 6.4 otherwise.
        if (profile.gender.equals("1")) {
            if (subcutaneous != 0.0f) {
                if (subcutaneous <= 1.0d) {
                    result.subcutaneousLevel = 0;
                    subcutaneousScore = -0.2f;
                } else if (subcutaneous > 1.0d && subcutaneous <= 6.5d) {
                    result.subcutaneousLevel = 1;
                    subcutaneousScore = -0.1f;
                } else if (subcutaneous > 6.5d && subcutaneous <= 12.0d) {
                    result.subcutaneousLevel = 2;
                    subcutaneousScore = 0.1f;
                } else if (subcutaneous > 12.0d) {
                    result.subcutaneousLevel = 3;
                    subcutaneousScore = 0.2f;
                }
            } else {
                result.subcutaneousLevel = 4;
            }
        } else if (subcutaneous != 0.0f) {
            if (subcutaneous <= 1.0d) {
                result.subcutaneousLevel = 0;
                subcutaneousScore = -0.2f;
            } else if (subcutaneous > 1.0d && subcutaneous <= 6.4f) {
                result.subcutaneousLevel = 1;
                subcutaneousScore = -0.1f;
            } else if (subcutaneous > 6.4f && subcutaneous <= 12.0d) {
                result.subcutaneousLevel = 2;
                subcutaneousScore = 0.1f;
            } else if (subcutaneous > 12.0d) {
                result.subcutaneousLevel = 3;
                subcutaneousScore = 0.2f;
            }
        } else {
            result.subcutaneousLevel = 4;
        }
        // Muscle has three levels with reversed scoring: low muscle (level 0) adds +0.1 and high
        // muscle (level 2) subtracts 0.1, so more muscle lowers body age. For gender "1" the
        // cut-offs are 43 and 47 up to age 38.
        if (profile.gender.equals("1")) {
            if (age <= 38) {
                if (muscle != 0.0f) {
                    if (muscle <= 43.0d) {
                        result.muscleLevel = 0;
                        muscleScore = 0.1f;
                    } else if (muscle > 43.0d && muscle <= 47.0d) {
                        result.muscleLevel = 1;
                    } else if (muscle > 47.0d) {
                        result.muscleLevel = 2;
                        muscleScore = -0.1f;
                    }
                } else {
                    result.muscleLevel = 4;
                }
            } else if (age <= 38) {
                muscleScore = 0.0f;
            } else if (muscle != 0.0f) {
                // Reached for gender "1" older than 38, with cut-offs 41 and 45. For example, 44.0
                // is level 1 and adds no score.
                if (muscle <= 41.0d) {
                    result.muscleLevel = 0;
                    muscleScore = 0.1f;
                } else if (muscle > 41.0d && muscle <= 45.0d) {
                    result.muscleLevel = 1;
                } else if (muscle > 45.0d) {
                    result.muscleLevel = 2;
                    muscleScore = -0.1f;
                }
            } else {
                result.muscleLevel = 4;
            }
        } else {
            // For any other gender, level 2 sets no score, so only a low reading moves the body
            // age. The cut-offs are 45 and 49 up to age 38, and 43 and 47 above. The two age tests
            // do not overlap, so exactly one runs.
            if (age <= 38) {
                if (muscle == 0.0f) {
                    result.muscleLevel = 4;
                } else if (muscle <= 45.0d) {
                    result.muscleLevel = 0;
                    muscleScore = 0.1f;
                } else if (muscle > 45.0d && muscle <= 49.0d) {
                    result.muscleLevel = 1;
                } else if (muscle > 49.0d) {
                    result.muscleLevel = 2;
                }
            }
            if (age > 38) {
                if (muscle == 0.0f) {
                    result.muscleLevel = 4;
                } else if (muscle <= 43.0d) {
                    result.muscleLevel = 0;
                    muscleScore = 0.1f;
                } else if (muscle > 43.0d && muscle <= 47.0d) {
                    result.muscleLevel = 1;
                } else if (muscle > 47.0d) {
                    result.muscleLevel = 2;
                }
            }
        }
        // Water also uses three levels with reversed scores and ignores age. Its cut-offs are 25
        // and 32 for gender "1", and 23 and 27 otherwise.
        if (profile.gender.equals("1")) {
            if (water != 0.0f) {
                if (water <= 25.0d) {
                    result.waterLevel = 0;
                    waterScore = 0.1f;
                } else if (water > 25.0d && water <= 32.0d) {
                    result.waterLevel = 1;
                } else if (water > 32.0d) {
                    result.waterLevel = 2;
                    waterScore = -0.1f;
                }
            } else {
                result.waterLevel = 4;
            }
        } else if (water != 0.0f) {
            if (water <= 23.0d) {
                result.waterLevel = 0;
                waterScore = 0.1f;
            } else if (water > 23.0d && water <= 27.0d) {
                result.waterLevel = 1;
            } else if (water > 27.0d) {
                result.waterLevel = 2;
                waterScore = -0.1f;
            }
        } else {
            result.waterLevel = 4;
        }
        // Obesity uses three levels with reversed scores. For gender "1" the age splits are at 53
        // and 74, with cut-offs 2.2/2.6, 2.5/3.1 and 2.8/3.4. Other genders split at 38 and 59,
        // with cut-offs 1.5/1.9, 1.9/2.3 and 2.2/2.6.
        if (profile.gender.equals("1")) {
            if (age <= 53) {
                if (obesity != 0.0f) {
                    if (obesity <= 2.2d) {
                        result.obesityLevel = 0;
                        obesityScore = 0.1f;
                    } else if (obesity > 2.2d && obesity <= 2.6d) {
                        result.obesityLevel = 1;
                    } else if (obesity > 2.6d) {
                        result.obesityLevel = 2;
                        obesityScore = -0.1f;
                    }
                } else {
                    result.obesityLevel = 4;
                }
            } else if (age > 53 && age <= 74) {
                if (obesity != 0.0f) {
                    if (obesity <= 2.5d) {
                        result.obesityLevel = 0;
                        obesityScore = 0.1f;
                    } else if (obesity > 2.5d && obesity <= 3.1d) {
                        result.obesityLevel = 1;
                    } else if (obesity > 3.1d) {
                        result.obesityLevel = 2;
                        obesityScore = -0.1f;
                    }
                } else {
                    result.obesityLevel = 4;
                }
            } else if (age > 74) {
                if (obesity != 0.0f) {
                    if (obesity <= 2.8d) {
                        result.obesityLevel = 0;
                        obesityScore = 0.1f;
                    } else if (obesity > 2.8d && obesity <= 3.4d) {
                        result.obesityLevel = 1;
                    } else if (obesity > 3.4d) {
                        result.obesityLevel = 2;
                        obesityScore = -0.1f;
                    }
                } else {
                    result.obesityLevel = 4;
                }
            }
        } else if (age <= 38) {
            // Example: a gender other than "1" aged 30 with a value of 1.7 falls between 1.5 and
            // 1.9, so level 1 and no score.
            if (obesity != 0.0f) {
                if (obesity <= 1.5d) {
                    result.obesityLevel = 0;
                    obesityScore = 0.1f;
                } else if (obesity > 1.5d && obesity <= 1.9d) {
                    result.obesityLevel = 1;
                } else if (obesity > 1.9d) {
                    result.obesityLevel = 2;
                    obesityScore = -0.1f;
                }
            } else {
                result.obesityLevel = 4;
            }
        } else if (age > 38 && age <= 59) {
            if (obesity != 0.0f) {
                if (obesity <= 1.9d) {
                    result.obesityLevel = 0;
                    obesityScore = 0.1f;
                } else if (obesity > 1.9d && obesity <= 2.3d) {
                    result.obesityLevel = 1;
                } else if (obesity > 2.3d) {
                    result.obesityLevel = 2;
                    obesityScore = -0.1f;
                }
            } else {
                result.obesityLevel = 4;
            }
        } else if (age > 59) {
            if (obesity != 0.0f) {
                if (obesity <= 2.2d) {
                    result.obesityLevel = 0;
                    obesityScore = 0.1f;
                } else if (obesity > 2.2d && obesity <= 2.6d) {
                    result.obesityLevel = 1;
                } else if (obesity > 2.6d) {
                    result.obesityLevel = 2;
                    obesityScore = -0.1f;
                }
            } else {
                result.obesityLevel = 4;
            }
        }
        // The six scores sum to between -0.9 and +0.9, because three metrics give at most ±0.2 and
        // three give ±0.1. The age-band factor turns that sum into years: ×1 under 15, ×2 from 15
        // to 18, ×6 from 19 to 45 and ×3 above 45. So ages 19–45 shift by at most 5.4 years.
        if (age < 15) {
            bodyAgeY = ((bmiScore + visceralScore + subcutaneousScore + muscleScore + waterScore + obesityScore) * 1.0f) + age;
        } else if (age >= 15 && age < 19) {
            bodyAgeY = ((bmiScore + visceralScore + subcutaneousScore + muscleScore + waterScore + obesityScore) * 2.0f) + age;
        } else if (age >= 19 && age <= 45) {
            bodyAgeY = ((bmiScore + visceralScore + subcutaneousScore + muscleScore + waterScore + obesityScore) * 6.0f) + age;
        } else if (age > 45) {
            bodyAgeY = ((bmiScore + visceralScore + subcutaneousScore + muscleScore + waterScore + obesityScore) * 3.0f) + age;
        }
        // The cast truncates toward zero. Age 30 with a sum of 0.3 gives about 31.8 and a body age
        // of 31, while age 50 with -0.5 gives 48.5 and 48.
        result.bodyAge = (int) bodyAgeY;
        return result;
    }

    // Raw readings are in tenths of a unit.
    public static String formatTenths(String raw) {
        // An empty reading returns "0" without decoding; a null one throws NullPointerException
        // here, outside the try.
        if (raw.equals("")) {
            return "0";
        }

        // Stays "0" if decoding or formatting throws, so any failure reads downstream as a missing
        // value.
        String formatted = "0";
        try {
            float value = DateImageUtils.hexToFloat(raw);
            // A plain point and no grouping in every locale, since callers parse the result.
            DecimalFormat decimalFormat = new DecimalFormat("######.##", new DecimalFormatSymbols(Locale.US));
            // The division is in double, and the pattern keeps at most two decimals and drops
            // trailing zeros, with DecimalFormat's default HALF_EVEN rounding. A decoded 705
            // becomes "70.5", 700 becomes "70" and 7055 becomes "705.5".
            formatted = decimalFormat.format(value / 10.0);
        } catch (Exception ignored) {
        }

        return formatted;
    }

    /**
     * Subtracts a sex-dependent share of the fat mass from the weight, then scales the result by a
     * tenth. The output is text that Float.parseFloat can read back. Any exception, including one
     * from a null sex, gives "0".
     */
    public static String formatLeanMass(String weightRaw, String fatMassRaw, String sex) {
        String formatted = "0";
        try {
            float weight = DateImageUtils.hexToFloat(weightRaw);
            float fatMass = DateImageUtils.hexToFloat(fatMassRaw);
            DecimalFormat decimalFormat = new DecimalFormat("######.##", new DecimalFormatSymbols(Locale.US));
            if (sex.equals("1")) {
                // Example: weight 700 and fat mass 150 give 700 - 147 = 553, shown as "55.3".
                formatted = decimalFormat.format((weight - fatMass * 0.98f) / 10.0);
            } else if (sex.equals("2")) {
                // With the same inputs, 700 - 94.5 = 605.5, shown as "60.55".
                formatted = decimalFormat.format((weight - fatMass * 0.63f) / 10.0);
            } else {
                // Any sex other than "1" or "2" returns the scaled weight alone, as if the fat
                // mass were 0.
                formatted = decimalFormat.format(weight / 10.0);
            }
        } catch (Exception ignored) {
        }
        return formatted;
    }

    public static String formatValue(String raw) {
        try {
            // Unlike the other formatters, this one does not scale the decoded value by a tenth.
            float value = DateImageUtils.hexToFloat(raw);
            // This pattern groups thousands and uses the default locale's symbols. So 12345.678
            // becomes "12,345.68" in a US locale, but other locales may use other separators. With
            // a grouping separator, the result may not parse back with Float.parseFloat.
            DecimalFormat decimalFormat = new DecimalFormat("###,###.##");
            return decimalFormat.format(value);
        } catch (Exception ignored) {
            // On any failure the undecoded input comes back unchanged, not "0".
            return raw;
        }
    }
}
