/*
 * Stand-in for the promo library's callback (not served by any registry here); both calls
 * arrive on the main thread.
 */
package com.example.promo.model;

public interface PromoModelCallback {
    void loadPromoFailed(String throwable);

    void getPromoModels(PromoModel promoModel);
}
