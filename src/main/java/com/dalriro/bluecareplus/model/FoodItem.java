/*
 * Holds a food row as text fields that default to empty strings, with count starting at "1.0".
 */
package com.dalriro.bluecareplus.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One row of user_food, plus the count chosen for a meal. Two items are equal when the columns of
 * the table's unique index (type, name, kcal, gram, unit) are.
 */
public class FoodItem implements Serializable {
    public String idx = "";
    public String type = "";
    public String name = "";
    public String inputKcal = "";
    public String gram = "";
    public String unit = "";
    public String inputDate = "";
    public String count = "1.0";

    @Override
    public boolean equals(Object o) {
        // idx, inputDate and count are left out, so the same food with another count or row id is
        // equal; hashCode uses the same five fields, which keeps hash sets and maps consistent
        // with equals.
        if (this == o) return true;
        if (!(o instanceof FoodItem)) return false;
        FoodItem other = (FoodItem) o;
        return Objects.equals(type, other.type) && Objects.equals(name, other.name)
                && Objects.equals(inputKcal, other.inputKcal) && Objects.equals(gram, other.gram)
                && Objects.equals(unit, other.unit);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, inputKcal, gram, unit);
    }
}
