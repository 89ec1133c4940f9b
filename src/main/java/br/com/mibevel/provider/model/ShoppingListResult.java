/*
 * Gson fills one page of results: the page index, the number of pages and that page's shopping
 * lists.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of shopping lists.
 */
public class ShoppingListResult {

    /**
     * Zero-based.
     */
    @Expose
    @SerializedName("CurrentPage")
    private int CurrentPage;

    /**
     * With the zero-based CurrentPage, the last page is TotalPages - 1; for example TotalPages 3
     * gives pages 0, 1 and 2.
     */
    @Expose
    @SerializedName("TotalPages")
    private int TotalPages;

    /**
     * Null when the reply has no Result member.
     */
    @Expose
    @SerializedName("Result")
    private List<ShoppingList> Result;

    public int getCurrentPage() {
        return CurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        CurrentPage = currentPage;
    }

    public int getTotalPages() {
        return TotalPages;
    }

    public void setTotalPages(int totalPages) {
        TotalPages = totalPages;
    }

    public List<ShoppingList> getResult() {
        return Result;
    }

    public void setResult(List<ShoppingList> result) {
        Result = result;
    }
}
