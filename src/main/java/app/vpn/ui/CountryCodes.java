/*
 * Holds a fixed array of three two-letter country codes as a shared constant.
 */
package app.vpn.ui;

public final class CountryCodes {
    public static final String[] COUNTRIES = new String[]{ "IR", "RO", "BR"};
}
