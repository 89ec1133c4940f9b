package br.com.mibevel.provider.model;

/**
 * One rating of a product. No member is read in the app.
 */
public class ProductRating {
}
