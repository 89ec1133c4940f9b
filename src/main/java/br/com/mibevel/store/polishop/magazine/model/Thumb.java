/*
 * Single-field holder for a thumbnail url string.
 */
package br.com.mibevel.store.polishop.magazine.model;

public class Thumb
{
	public String url;
}
