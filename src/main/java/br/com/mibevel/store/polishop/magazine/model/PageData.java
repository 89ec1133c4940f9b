/*
 * Wrapper whose only field nests the PageUrl one level deeper.
 */
package br.com.mibevel.store.polishop.magazine.model;

public class PageData
{
	public PageUrl page_url;
}
