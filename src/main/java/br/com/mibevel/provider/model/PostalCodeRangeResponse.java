package br.com.mibevel.provider.model;

/**
 * Reply of the postal code check. No member is read in the app.
 */
public class PostalCodeRangeResponse {
}
