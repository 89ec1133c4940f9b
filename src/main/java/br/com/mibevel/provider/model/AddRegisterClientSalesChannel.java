package br.com.mibevel.provider.model;

/**
 * Request body of the corporate client registration. No member is set in the app.
 */
public class AddRegisterClientSalesChannel {
}
