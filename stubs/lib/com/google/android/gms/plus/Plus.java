/* Stand-in for Google+ in Play services: only the API a GoogleApiClient is built with. */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api API = new Api("Plus.API");
}
