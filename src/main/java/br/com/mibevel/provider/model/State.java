package br.com.mibevel.provider.model;

/**
 * A state in Freight.States. No member is read in the app.
 */
public class State {
}
