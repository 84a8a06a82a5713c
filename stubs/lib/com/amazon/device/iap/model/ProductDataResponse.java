/* Stand-in for the Amazon IAP SDK's ProductDataResponse: the products found, the SKUs not found. */
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

public final class ProductDataResponse {
    /**
     * Only two statuses here, while the Amazon SDK's enum also has NOT_SUPPORTED.
     */
    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final RequestStatus status;
    private final Map<String, Product> productData;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestStatus status, Map<String, Product> productData, Set<String> unavailableSkus) {
        this.status = status;
        this.productData = productData;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() { return status; }
    public Map<String, Product> getProductData() { return productData; }
    public Set<String> getUnavailableSkus() { return unavailableSkus; }
}
