package br.com.mibevel.provider.model;

import java.io.Serializable;

/**
 * The filter of a SearchCriteria. Serializable because SearchCriteria is. No member is read in the
 * app.
 */
public class FilterCriteria implements Serializable {
}
