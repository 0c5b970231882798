package it.dallania.seta.model;

import java.io.Serializable;

/**
 * Reply of the promo code check. coupon is null when success is false.
 */
public class RicaricaCoupon implements Serializable {

    boolean success;
    Coupon coupon;

    public boolean isSuccess() {
        return success;
    }

    public Coupon getCoupon() {
        return coupon;
    }
}
