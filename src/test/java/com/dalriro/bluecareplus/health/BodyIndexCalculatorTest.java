/*
 * Unit tests for BodyIndexCalculator, which turns a profile and a hex-encoded reading into tier
 * levels and a body age, and formats readings for display. Readings are hex strings in tenths, as
 * formatTenths shows with "28F" giving 65.5. profile builds a 175 cm person whose birthday gives
 * the requested age in the current calendar year.
 */
package com.dalriro.bluecareplus.health;

import static org.junit.Assert.assertEquals;

import com.dalriro.bluecareplus.model.BodyAgeResult;
import com.dalriro.bluecareplus.model.HealthRecord;
import com.dalriro.bluecareplus.model.UserProfile;

import org.junit.Test;

import java.util.Calendar;
import java.util.Locale;

public class BodyIndexCalculatorTest {
    private static UserProfile profile(String gender, int age) {
        UserProfile p = new UserProfile();
        p.gender = gender;
        p.height = "175";
        // The birthday falls on 1 January of the year that many years back, so the computed age
        // equals age whatever today's date is.
        p.birthday = (Calendar.getInstance().get(Calendar.YEAR) - age) + "0101";
        return p;
    }

    @Test
    public void missingReadingsAreLevelFourAndLeaveTheAge() {
        // An empty record drops every level to 4, the no-reading level, and leaves the body age at
        // the real age.
        BodyAgeResult r = BodyIndexCalculator.assess(profile("1", 30), new HealthRecord());
        assertEquals(4, r.bmiLevel);
        assertEquals(4, r.visceralLevel);
        assertEquals(4, r.subcutaneousLevel);
        assertEquals(4, r.muscleLevel);
        assertEquals(4, r.waterLevel);
        assertEquals(4, r.obesityLevel);
        assertEquals(30, r.bodyAge);
    }

    @Test
    public void bandsMoveTheBodyAgeByTheAgeFactor() {
        HealthRecord reading = new HealthRecord();
        reading.weightValue = "320";       // 80.0 kg: BMI 26.1, level 3, +0.2
        reading.visceralFatValue = "118";  // 28.0: above 27 for a man up to 38, +0.2
        reading.bodyFatValue = "A";        // 1.0: lowest band, -0.2
        reading.bodyWaterValue = "FA";     // 25.0: low water, +0.1
        BodyAgeResult young = BodyIndexCalculator.assess(profile("1", 30), reading);
        assertEquals(3, young.bmiLevel);
        assertEquals(3, young.visceralLevel);
        assertEquals(0, young.subcutaneousLevel);
        assertEquals(0, young.waterLevel);
        // The net shift is 0.2 + 0.2 − 0.2 + 0.1 = 0.3. Multiplied by the factor 6 for age 30 it
        // adds 1.8, giving 31.8, which is truncated to 31.
        assertEquals(31, young.bodyAge);   // 30 + 0.3 * 6, truncated

        // Past 58 the same visceral reading is level 2 (+0.1), and the factor is 3.
        BodyAgeResult old = BodyIndexCalculator.assess(profile("1", 60), reading);
        assertEquals(2, old.visceralLevel);
        assertEquals(60, old.bodyAge);     // 60 + 0.2 * 3, truncated
    }

    /** The detail page's bands: up to 18.5, 22.9, 24.9, above. */
    @Test
    public void bmiLevelsFollowTheDetailPageBands() {
        // Each row is a hex weight, a height in cm and the expected level, with one row per band.
        String[][] cases = {{"1D6", "160", "0"}, {"248", "160", "1"}, {"271", "160", "2"}, {"2D5", "170", "3"}};
        for (String[] c : cases) {
            HealthRecord reading = new HealthRecord();
            reading.weightValue = c[0];
            UserProfile p = profile("1", 30);
            p.height = c[1];
            assertEquals(Integer.parseInt(c[2]), BodyIndexCalculator.assess(p, reading).bmiLevel);
        }
    }

    @Test
    public void formatsHexReadingsInTenths() {
        assertEquals("65.5", BodyIndexCalculator.formatTenths("28F"));
        // Empty or non-hex input formats as "0" rather than throwing.
        assertEquals("0", BodyIndexCalculator.formatTenths(""));
        assertEquals("0", BodyIndexCalculator.formatTenths("zz"));
        // Lean mass from the same weight and "96" depends on the gender code. "1" and "2" give
        // different results, and any other code falls back to the weight itself, 70.
        assertEquals("55.3", BodyIndexCalculator.formatLeanMass("2BC", "96", "1"));
        assertEquals("60.55", BodyIndexCalculator.formatLeanMass("2BC", "96", "2"));
        assertEquals("70", BodyIndexCalculator.formatLeanMass("2BC", "96", ""));
        // formatValue shows hex as a whole number, so 1A becomes 26, and passes text it cannot
        // parse through unchanged.
        assertEquals("26", BodyIndexCalculator.formatValue("1A"));
        assertEquals("n/a", BodyIndexCalculator.formatValue("n/a"));
    }

    @Test
    public void bmiUsesTheDecodedWeightAndHeightInMetres() {
        assertEquals(22.86f, BodyIndexCalculator.calculateBmi("2BC", "175"), 0.01f);
        // A missing weight gives a BMI of 0 rather than an error.
        assertEquals(0f, BodyIndexCalculator.calculateBmi("", "175"), 0f);
    }

    /** A comma-decimal locale, and a reading of a thousand after scaling. */
    @Test
    public void tenthsParseInEveryLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Under a comma-decimal locale the results still parse as numbers, and "2710" scales
            // to 1000 with no grouping separator.
            assertEquals(21.39f, BodyIndexCalculator.calculateBmi("28F", "175"), 0.01f);
            assertEquals("55.3", BodyIndexCalculator.formatLeanMass("2BC", "96", "1"));
            assertEquals("1000", BodyIndexCalculator.formatTenths("2710"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
