package br.com.mibevel.externalapis.interfaces

/**
 * create() returns an ExternalApisInterface, whose event methods all do nothing unless an
 * implementation overrides them.
 */
interface ExternalApisController {
    companion object {
        const val CREATE_EXTERNAL_APIS_CONTROLLER = "CreateExternalApisController"
    }

    /**
     * Permissions needed to be used by external apis
     */
    fun requirePermissions(): List<String>

    /**
     * Function to create External Apis Interface
     */
    fun create(): ExternalApisInterface

    /**
     * Tells if the external apis can be enabled.
     */
    fun isEnabled(): Boolean
}
