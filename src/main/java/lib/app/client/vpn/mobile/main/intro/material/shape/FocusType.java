/*
 * Three sizing choices; their ordinal order is MINIMUM, NORMAL, then ALL.
 */
package lib.app.client.vpn.mobile.main.intro.material.shape;

/**
 * How much room the focus circle leaves around the target: MINIMUM hugs it, ALL takes in its
 * whole diagonal.
 */
public enum FocusType {
    MINIMUM, NORMAL, ALL
}
