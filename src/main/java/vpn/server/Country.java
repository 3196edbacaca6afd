/*
 * Holds a fixed table of supported countries, each with an ISO code, display name and flag
 * drawable, and looks one up by code. findByCode upper-cases the input and binary-searches
 * COUNTRIES through CountryComparator, which orders only by code, so the table must stay sorted
 * ascending by code for lookups to work.
 */
package vpn.server;

import android.text.TextUtils;

import com.flashsocket.vpn.wine.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

public class Country {

    public String code;
    public String name;
    /**
     * Stays -1 for instances built with the no-argument constructor, such as the search key in
     * findByCode.
     */
    public int flagResId = -1;

    public Country(String code, String name, String phonePrefix, int flagResId) {
        this.code = code;
        this.name = name;
        this.flagResId = flagResId;
    }

    public Country() {
    }

    /**
     * Raw Comparator comparing by code alone; passing anything other than a Country throws
     * ClassCastException, and a null code throws NullPointerException.
     */
    public static class CountryComparator implements Comparator {
        public int compare(Object p1, Object p2) {
            return ((Country) p1).code.compareTo(((Country) p2).code);
        }
    }

    /**
     * Returns the table entry whose code matches, or null when the binary search reports a
     * negative insertion point; a null inCode throws. Example: "gb" becomes "GB", which is found
     * at index 9 and yields United Kingdom.
     */
    public static Country findByCode(String inCode) {
        String code = inCode.toUpperCase(Locale.ENGLISH);

        final Country key = new Country();
        key.code = code;
        // Only code takes part in the comparison, so the display name filled here does not affect
        // which entry is found.
        if (TextUtils.isEmpty(key.name)) {
            key.name = new Locale("", code).getDisplayName();
        }

        final int search = java.util.Arrays.binarySearch(COUNTRIES, key, new CountryComparator());
        if (search < 0) {
            return null;
        }

        return COUNTRIES[search];
    }

    /**
     * Kept in ascending code order for Arrays.binarySearch; an entry added out of order makes
     * findByCode miss entries.
     */
    public static final Country[] COUNTRIES = {
            // ISO 3166-1 alpha-2, Name, country calling code, country flag
            new Country("AR", "Argentina", "+54", R.drawable.ar),
            new Country("AU", "Australia", "+61", R.drawable.au),
            new Country("BR", "Brazil", "+55", R.drawable.br),
            new Country("CA", "Canada", "+1", R.drawable.ca),
            new Country("CH", "Switzerland", "+41", R.drawable.ch),
            new Country("CN", "China", "+86", R.drawable.cn),
            new Country("DE", "Germany", "+49", R.drawable.de),
            new Country("ES", "Spain", "+34", R.drawable.es),
            new Country("FR", "France", "+33", R.drawable.fr),
            new Country("GB", "United Kingdom", "+44", R.drawable.gb),
            new Country("HK", "Hong Kong", "+852", R.drawable.hk),
            new Country("ID", "Indonesia", "+62", R.drawable.id),
            new Country("IE", "Ireland", "+353", R.drawable.ie),
            new Country("IN", "India", "+91", R.drawable.in),
            new Country("JP", "Japan", "+81", R.drawable.jp),
            new Country("KR", "South Korea", "+82", R.drawable.kr),
            new Country("NL", "Netherlands", "+31", R.drawable.nl),
            new Country("RU", "Russia", "+7", R.drawable.ru),
            new Country("SE", "Sweden", "+46", R.drawable.se),
            new Country("SG", "Singapore", "+65", R.drawable.sg),
            new Country("TW", "Taiwan", "+886", R.drawable.tw),
            new Country("UA", "Ukraine", "+380", R.drawable.ua),
            new Country("US", "United States", "+1", R.drawable.us),
            new Country("ZA", "South Africa", "+27", R.drawable.za)
    };
}
