/*
 * Exercises both modes of CleanedCertificates with up to three certificates from the default trust
 * store and a cleaner that drops the first certificate and records the host it was given.
 */
package com.fenneto.app

import f2.CleanedCertificates
import java.security.KeyStore
import java.security.cert.Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.*
import okhttp3.internal.tls.CertificateChainCleaner
import org.junit.Assert.assertEquals
import org.junit.Test

class CertChainTest {
    @Test fun cleansChainForHost() {
        val certs = (TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }.trustManagers[0] as X509TrustManager).acceptedIssuers.take(3)
        val hosts = mutableListOf<String>()
        val pinner = CertificatePinner.Builder().build().withCertificateChainCleaner(object : CertificateChainCleaner() {
            override fun clean(chain: List<Certificate>, hostname: String) = chain.drop(1).also { hosts += hostname }
        })
        // The default pinner has no cleaner, so mode 0 returns the list unchanged.
        assertEquals(certs, CleanedCertificates(CertificatePinner.DEFAULT, certs, "a.test", 0)())
        // With the cleaner, mode 0 passes "b.test" and drops the first certificate.
        assertEquals(certs.drop(1), CleanedCertificates(pinner, certs, "b.test", 0)())
        val c = OkHttpClient()
        // The Address is built only so that mode 1 can read the host "c.test" from its URL.
        val address = Address("c.test", 443, c.dns, c.socketFactory, null, null, null, c.proxyAuthenticator,
            null, c.protocols, c.connectionSpecs, c.proxySelector)
        val handshake = Handshake.get(TlsVersion.TLS_1_2, CipherSuite.TLS_AES_128_GCM_SHA256, certs, listOf())
        // Mode 1 takes the chain from the handshake's peer certificates.
        assertEquals(certs.drop(1), CleanedCertificates(pinner, handshake, address, 1)())
        // The cleaner saw b.test, then c.test, and was never called for the default pinner.
        assertEquals(listOf("b.test", "c.test"), hosts)
    }
}
