package br.com.mibevel.provider.enumeration;

/**
 * How a product list is laid out.
 */
public enum DisplayEnum {
    Grid,
    List
}
