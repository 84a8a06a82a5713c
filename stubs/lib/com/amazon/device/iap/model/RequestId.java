/* Stand-in for the Amazon IAP SDK's RequestId: a unique id per request. */
package com.amazon.device.iap.model;

import java.util.UUID;

public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    public String toString() {
        return id;
    }
}
