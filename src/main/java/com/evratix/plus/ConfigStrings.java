/*
 * Holds the fixed texts of both screens as constants, and the tests compare the shown TextView
 * contents against these same values.
 */
package com.evratix.plus;

public final class ConfigStrings {
    public static final String screen1Text1 = "Welcome!";
    public static final String screen1Text2 = "Everything you need is on these two screens.";
    public static final String screen1Text3 = "Subscribe to premium to unlock all of it.";
    public static final String screen2Text1 = "Premium";
    public static final String screen2Text2 = "One subscription, renewed until you cancel it.";
}
