package com.bravedor.reader.util;

/**
 * Checks the card number and password typed for a prepaid card; the type comes from the card's
 * Limit (cardType / keyType). Lengths are capped by the input filter, so only the characters are
 * checked here.
 */
public final class InputValidator {

    /**
     * Type 0: digits only.
     */
    public static boolean isValidType0(String input) {
        return !AndroidUtils.isEmpty(input) && input.matches("[0-9]+");
    }

    /**
     * Type 1: letters and digits.
     */
    public static boolean isValidType1(String input) {
        return !AndroidUtils.isEmpty(input) && input.matches("[0-9A-Za-z]+");
    }

    /**
     * Type 2: any text without spaces.
     */
    public static boolean isValidType2(String input) {
        return !AndroidUtils.isEmpty(input) && input.matches("\\S+");
    }
}
