package br.com.mibevel.provider.model

/**
 * An attachment of a cart line, posted inside CartItem. No member is set or read in the app.
 */
class DTOCartItemAttachment
