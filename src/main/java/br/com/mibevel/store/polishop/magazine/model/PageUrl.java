/*
 * Groups a url string with two Thumb holders, the second named small_thumb.
 */
package br.com.mibevel.store.polishop.magazine.model;

public class PageUrl
{
	public String url;
	public Thumb thumb;
	public Thumb small_thumb;
}
