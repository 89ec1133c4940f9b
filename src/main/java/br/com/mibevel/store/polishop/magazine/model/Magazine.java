package br.com.mibevel.store.polishop.magazine.model;

/**
 * A magazine issue from the magazine API, which uses snake_case keys.
 */
public class Magazine {

    public int id;

    public String issue;

    public String category;

    public String tags;

    public String cover_page;

    public String page_url;

    public int total_views;

    /**
     * Start and end dates come as "YYYY-MM-DDThh:mm:ss".
     */
    public String start_date;

    public String end_date;

    /**
     * Not sent by the API: filled in locally as "DD/MM/YYYY - DD/MM/YYYY" from the two dates.
     */
    public String date_range;

    public String getCategory() {
        return category;
    }
}
