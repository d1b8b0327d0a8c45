/*
 * Activation reply with only the code, errorDescription and dataObject fields inherited from
 * Response.
 */
package com.ct.realname.provider.web.response;

public class OrderActiveResponse extends Response<OrderActiveResponse> {
}
