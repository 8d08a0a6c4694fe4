// Stand-in for Amazon Publisher Services' AdError (not served here): why a bid request failed.
package com.amazon.device.ads;

public class AdError {

    /**
     * Only three codes here; the library's enum also has network error and timeout codes.
     */
    public enum ErrorCode {
        NO_FILL,
        INTERNAL_ERROR,
        REQUEST_ERROR
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
