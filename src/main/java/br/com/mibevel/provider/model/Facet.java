package br.com.mibevel.provider.model;

/**
 * A facet of the search filters. No member is read in the app.
 */
public class Facet {
}
