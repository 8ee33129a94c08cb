/*
 * Has only getters. The values come from the server's answer, and any field the server omits stays
 * null.
 */
package br.com.galvonia;

/**
 * Answer of the subscription server. Codes 7 and 4 mean an active subscription, whose SKU is sku.
 */
public class IsVipResponse {

    private Integer code;
    private String status;
    private String sku;

    public Integer getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public String getSku() {
        return sku;
    }
}
