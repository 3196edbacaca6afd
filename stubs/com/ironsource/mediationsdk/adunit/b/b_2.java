package com.ironsource.mediationsdk.adunit.b;

// Stands in for the ironSource SDK's ad unit event kind (obfuscated adunit.b.b): a map key.
public class b_2 {
}
