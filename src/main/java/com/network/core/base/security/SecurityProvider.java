/*
 * A Provider whose only content is Bouncy Castle's algorithm entries, published under the name
 * SecurityProvider, version 1.0.
 */
package com.network.core.base.security;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The JCE provider the application registers at start: Bouncy Castle's algorithms under the
 * app's own provider name (BouncyCastleProvider itself is final).
 */
public class SecurityProvider extends Provider {
    public SecurityProvider() {
        super("SecurityProvider", "1.0", "Bouncy Castle algorithms");
        // putAll copies the Bouncy Castle provider's entries into this one once, at construction.
        putAll(new BouncyCastleProvider());
    }
}
