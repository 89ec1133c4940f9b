package br.com.mibevel.provider.model;

/**
 * A received push notification. No member is read in the app.
 */
public class Push {
}
