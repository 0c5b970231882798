package it.dallania.seta.model;

import java.io.Serializable;

/**
 * Reply of the transport bonus check. coupon is null when success is false.
 */
public class RicaricaBonusTrasporti implements Serializable {

    boolean success;
    CouponBonusTrasporti coupon;

    public boolean isSuccess() {
        return success;
    }

    public CouponBonusTrasporti getCoupon() {
        return coupon;
    }
}
