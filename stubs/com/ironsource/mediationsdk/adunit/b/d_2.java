package com.ironsource.mediationsdk.adunit.b;

// Stands in for the ironSource SDK's ad unit event table (obfuscated adunit.b.d): its inner a_2
// holds the two event codes of one event kind.
public class d_2 {

    public class a_2 {
        public final int a;
        public final int b;

        public a_2(int a, int b) {
            this.a = a;
            this.b = b;
        }
    }
}
