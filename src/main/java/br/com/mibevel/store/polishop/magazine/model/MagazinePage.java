/*
 * Plain public-field holder for one magazine page, its page data and its items.
 */
package br.com.mibevel.store.polishop.magazine.model;

public class MagazinePage
{
	public int id;
	public int magazine_id;
	public PageData page_url;
	public PageItem[] page_items;
}
