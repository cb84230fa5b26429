package com.bradato.sdk.error;

/**
 * Errors of connectors and their runs.
 */
public class ConnectorError extends ErrorCode {
    private static final long serialVersionUID = 1L;

    private static final String CATEGORY_CONNECTOR = "CONNECTOR";

    /**
     * Private, so the only CONNECTOR codes are the constants below; a new code needs a number not
     * yet used here.
     */
    private ConnectorError(long num) {
        super(CATEGORY_CONNECTOR, num);
    }

    /** The connector is already queued or running. */
    public static final ErrorCode ALREADY_CRAWLING = new ConnectorError(1);
    /** The connector is not queued or running. */
    public static final ErrorCode NOT_CRAWLING = new ConnectorError(2);
    /** The connector's configuration is not valid. */
    public static final ErrorCode CONFIGURATION_ERROR = new ConnectorError(3);
}
