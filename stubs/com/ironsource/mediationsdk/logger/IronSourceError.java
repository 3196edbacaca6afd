// Stand-in for the ironSource SDK error (com.ironsource.mediationsdk.logger.IronSourceError).
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    public int errorCode;
    public String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * No getErrorCode here, unlike the SDK.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
