/*
 * Holds the server address, read from system properties on every access.
 */
package com.zalrora.acss.config

object Constants {
    // The server address; the system property "acss.serverUrl" points it elsewhere.
    val serverUrl: String get() = System.getProperty("acss.serverUrl", "http://10.6.66.150:8086")
}
