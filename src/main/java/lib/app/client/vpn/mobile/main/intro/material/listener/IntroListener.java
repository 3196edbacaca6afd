/*
 * A callback contract with one method, taking no arguments and returning nothing.
 */
package lib.app.client.vpn.mobile.main.intro.material.listener;

/**
 * Told when the user dismisses a guide overlay.
 */
public interface IntroListener {
    void onUserDismissed();
}
