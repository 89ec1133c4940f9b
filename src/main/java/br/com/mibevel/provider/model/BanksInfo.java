/*
 * Decodes the bankList object into a Banks list whose entries become the nested Bank class, each
 * with a code and a name as strings.
 */
package br.com.mibevel.provider.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The banks list from the store configuration (bankList).
 */
public class BanksInfo {

    /**
     * Stays null if the JSON lacks Banks, as Gson leaves absent fields unset.
     */
    @Expose
    @SerializedName("Banks")
    private List<Bank> Banks;

    public List<Bank> getBanks() {
        return Banks;
    }

    public void setBanks(List<Bank> banks) {
        Banks = banks;
    }

    public static class Bank {

        /**
         * A string, so a code such as "001" keeps its leading zeros.
         */
        @Expose
        @SerializedName("Code")
        private String Code;

        @Expose
        @SerializedName("Name")
        private String Name;

        public String getCode() {
            return Code;
        }

        public void setCode(String code) {
            Code = code;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            Name = name;
        }
    }
}
