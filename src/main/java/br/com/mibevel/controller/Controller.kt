/*
 * Resolves optional feature modules at runtime. Each ModuleName's type is a key in the app's
 * manifest meta-data, and its value names a class that implements ControllerInterface.
 * getModuleInterface creates that class through its no-argument constructor and caches it per
 * module as a weak reference. It caches null when the key is blank, the class is not a
 * ControllerInterface, or loading fails. The public helpers all go through getModuleInterface and
 * fall back to false, null or a default when no module resolves.
 */
package br.com.mibevel.controller

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.controller.interfaces.ControllerInterface
import br.com.mibevel.service.MibevelApplication
import java.lang.ref.WeakReference

object Controller {

    private val context get() = MibevelApplication.getInstance()

    /**
     * A key mapped to null records a module already found absent, so later lookups skip the
     * manifest; a missing key means not yet resolved.
     */
    private val modules = mutableMapOf<ModuleName, WeakReference<ControllerInterface>?>()

    @JvmStatic
    fun hasModule(module: ModuleName): Boolean {
        // Only the presence of a non-null entry is checked, so a module whose weak reference was
        // cleared still counts as available.
        if (modules.containsKey(module)) {
            return modules[module] != null
        }
        // Only checks that the class loads and fits the interface; nothing is instantiated or
        // cached here.
        try {
            // Module implementations are declared by class name in the manifest meta-data
            val bundle = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
            ).metaData
            if (TextUtils.isEmpty(bundle.getString(module.type, ""))) {
                return false
            }

            val className = Class.forName(bundle.getString(module.type))
            if (ControllerInterface::class.java.isAssignableFrom(className)) {
                return true
            }
        } catch (e: Exception) {
            //doNothing
        }
        return false
    }

    fun getModuleInterface(module: ModuleName): ControllerInterface? {
        if (modules.containsKey(module)) {
            if (modules[module] == null) {
                return null
            }
            val cached = modules[module]?.get()
            // If the referenced instance was garbage collected, control falls through and a fresh
            // instance is created and cached.
            if (cached != null) {
                return when(val ref = modules[module]) {
                    null -> throw NullPointerException()
                    else -> ref.get() ?: cached
                }
            }
        }
        try {
            val bundle = context.packageManager.getApplicationInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
            ).metaData
            if (TextUtils.isEmpty(bundle.getString(module.type, ""))) {
                modules[module] = null
                return null
            }
            val className = Class.forName(bundle.getString(module.type))
            // Requires a public no-argument constructor; without one this throws, and the catch
            // caches the module as absent.
            val obj = className.getConstructor().newInstance()
            if (obj is ControllerInterface) {
                modules[module] = WeakReference(obj)
                return obj
            }
            modules[module] = null
            return null
        } catch (e: Exception) {
            modules[module] = null
            return null
        }

    }

    @JvmStatic
    fun hasAction(module: ModuleName, action: String): Boolean {
        getModuleInterface(module)?.let {
            return it.hasAction(action)
        }
        return false
    }

    @JvmStatic
    fun callAction(context: Context, module: ModuleName, action: String, param: Any? = null): Boolean {
        getModuleInterface(module)?.let {
            return it.callAction(action, context, param)
        }
        return false
    }

    private inline fun <reified T> createObject(module: ModuleName, action: String, param: Any? = null): T? {
        // The as? cast turns a result of another type into null instead of throwing.
        return getModuleInterface(module)?.createObject(action, param) as? T
    }

    @JvmStatic
    @JvmOverloads
    fun createObjectJava(module: ModuleName, action: String, param: Any? = null): Any? {
        return getModuleInterface(module)?.createObject(action, param)
    }

    @JvmStatic
    fun checkIfEnabled(module: ModuleName, action: String, param: Any? = null, default: Boolean = false) : Boolean {
        // A module returning anything but a Boolean, such as the string "true", yields default.
        return (getModuleInterface(module)?.createObject(action, param) as? Boolean) ?: default
    }
}
