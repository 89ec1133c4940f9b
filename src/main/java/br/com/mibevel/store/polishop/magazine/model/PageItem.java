/*
 * Plain public-field holder for one item placed on a magazine page.
 */
package br.com.mibevel.store.polishop.magazine.model;

public class PageItem
{
	public int id;
	public String product_id;
	public String pi_title;
	public String description;
	public String content;
}
