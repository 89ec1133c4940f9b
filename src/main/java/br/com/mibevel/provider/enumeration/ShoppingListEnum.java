package br.com.mibevel.provider.enumeration;

/**
 * Which shopping list service the store uses. None disables shopping lists.
 */
public enum ShoppingListEnum {
    None,
    MIBEVEL,
    Organomix
}
