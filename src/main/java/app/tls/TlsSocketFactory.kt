/*
 * Wraps another SSL socket factory so each socket it creates gets TLSv1.1 and/or TLSv1.2 added to
 * its enabled protocols. Every createSocket overload delegates to the wrapped factory and passes
 * the result through applyProtocols, which rewrites the protocol list via filterProtocols. Cipher
 * suite queries pass straight through. The no-argument constructor sets both flags from the
 * protocols the default SSL context supports.
 */
package app.tls

import java.net.InetAddress
import java.net.Socket
import java.security.NoSuchAlgorithmException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * A [SSLSocketFactory] wrapper that adds TLSv1.1 ([allowTls11]) and/or TLSv1.2 ([allowTls12])
 * to the enabled protocols of every socket it creates.
 */
class TlsSocketFactory(
    private val under: SSLSocketFactory,
    private val allowTls11: Boolean,
    private val allowTls12: Boolean,
) : SSLSocketFactory() {

    /**
     * With no default context the array is empty, so both flags are false and sockets keep only
     * the protocols they already had.
     */
    constructor(): this(defaultProtocols())

    /**
     * Wraps the platform's default HTTPS socket factory.
     */
    constructor(allowTls11: Boolean, allowTls12: Boolean):
            this(HttpsURLConnection.getDefaultSSLSocketFactory(), allowTls11, allowTls12)

    constructor(supportedProtocols: Array<String>): this(
        allowTls11 = "TLSv1.1" in supportedProtocols,
        allowTls12 = "TLSv1.2" in supportedProtocols,
    )

    override fun getSupportedCipherSuites(): Array<String> = under.supportedCipherSuites

    override fun getDefaultCipherSuites(): Array<String> = under.defaultCipherSuites

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return under.createSocket(s, host, port, autoClose).applyProtocols()
    }

    override fun createSocket(host: String, port: Int): Socket {
        return under.createSocket(host, port).applyProtocols()
    }

    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket {
        return under.createSocket(host, port, localHost, localPort).applyProtocols()
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return under.createSocket(host, port).applyProtocols()
    }

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket {
        return under.createSocket(address, port, localAddress, localPort).applyProtocols()
    }

    private fun Socket.applyProtocols(): Socket {
        // Sockets that are not SSLSocket instances are returned unchanged.
        if (this is SSLSocket) {
            enabledProtocols = filterProtocols(enabledProtocols)
        }
        return this
    }

    /**
     * Keeps the existing order, appends the allowed versions and drops duplicates. For example,
     * [TLSv1, TLSv1.2] with both flags true gives [TLSv1, TLSv1.2, TLSv1.1].
     */
    fun filterProtocols(enabledProtocols: Array<String>): Array<String> {
        return enabledProtocols.asList()
            .plus(arrayOf(
                if (allowTls11) "TLSv1.1" else null,
                if (allowTls12) "TLSv1.2" else null
            ))
            .filterNotNull()
            .toSet()
            .toTypedArray()
    }

    companion object Defaults {

        /**
         * Returns the protocols supported by the default [SSLContext], or an empty array
         * if no default context is available.
         */
        fun defaultProtocols(): Array<String> {
            // Only NoSuchAlgorithmException is caught; other exceptions propagate to the caller.
            return try {
                SSLContext.getDefault().supportedSSLParameters.protocols
            } catch (e: NoSuchAlgorithmException) {
                emptyArray()
            }
        }
    }
}
