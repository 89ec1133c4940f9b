package br.com.mibevel.controller.interfaces

import android.content.Context

/**
 *
 * This interface controls all external module calls. Controllers of each mobile module must
 * implement this interface and centralize the access to the classes and methods of the module.
 *
 * @see br.com.mibevel.controller.enumeration.ModuleName
 */
interface ControllerInterface {

    /**
     * Action names shared across modules so callers and controllers agree on one string; changing
     * a value here changes the key every implementation must recognise.
     */
    companion object {
        const val DEFAULT_START_ACTIVITY = "defaultStartActivity"
        const val DEFAULT_LOGOFF_ACTION = "defaultLogoffAction"
    }

    /**
     * Creates a new object using the method associated to the given action.
     *
     * @param action Action name associated to a method that creates an object instance.
     * @param data Parameter necessary for the method that instantiates the object.
     */
    fun createObject(action: String, data: Any? = null): Any?

    /**
     * Executes a specific action associated to a module.
     *
     * @param action Action name associated to a method.
     * @param context Android context.
     * @param data Parameter necessary for the method that executes the action.
     */
    fun callAction(action: String, context: Context, data: Any? = null): Boolean

    /**
     * Verify if the controller has some action identified by the parameter.
     *
     * @param action Action name to be verified.
     */
    fun hasAction(action: String): Boolean
}
