/*
 * Declares lifecycle callbacks for creating and terminating the application.
 */
package br.com.mibevel.service.controller

interface ApplicationLifeCycle {

    companion object {
        const val CREATE_APPLICATION_LIFECYCLE = "CreateApplicationLifeCycle"
    }

    fun onCreate()
    fun onTerminate()

}
