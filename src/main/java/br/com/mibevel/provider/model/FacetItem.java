package br.com.mibevel.provider.model;

import java.io.Serializable;

/**
 * A search facet of SearchCriteria. Serializable because SearchCriteria is. No member is read in
 * the app.
 */
public class FacetItem implements Serializable {
}
