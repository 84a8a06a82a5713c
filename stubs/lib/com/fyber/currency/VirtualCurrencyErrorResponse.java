/* Stand-in for Fyber's VirtualCurrencyErrorResponse: the server's refusal (the stand-in never gives one). */
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
}
