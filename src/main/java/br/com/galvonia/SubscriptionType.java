/*
 * Two subscription plans, MONTH and QUARTER, each tied to a Long code, 1 and 2.
 */
package br.com.galvonia;

public enum SubscriptionType {
    MONTH(1L), QUARTER(2L);

    private final Long code;

    SubscriptionType (Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }

    /**
     * Instance method, so it needs a constant to call on. Unknown codes give MONTH; a null code
     * throws NullPointerException at equals.
     */
    public SubscriptionType getByCode(Long code) {
        for (SubscriptionType c : SubscriptionType.values()) {
            if (code.equals(c.getCode())) {
                return c;
            }
        }

        return SubscriptionType.MONTH;
    }
}
