/*
 * Offer callbacks: the badge value is text on show and hide but a number on click.
 */
package com.obtanix.coloringbynumbersbible.offer;

public interface OfferListener {
    void onOfferShow(String badgeValue);

    void onOfferHide(String badgeValue);

    void onOfferClick(int badgeValue);
}
