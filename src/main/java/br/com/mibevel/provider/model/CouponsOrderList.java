package br.com.mibevel.provider.model;

/**
 * A list of coupons of an order. No member is read in the app.
 */
public class CouponsOrderList {
}
