package f2

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import okhttp3.Address
import okhttp3.CertificatePinner
import okhttp3.Handshake

/**
 * Implements () -> Any, so one class serves both modes.
 */
class CleanedCertificates(
  @JvmField val pinner: CertificatePinner,
  @JvmField val chain: Any,
  @JvmField val host: Any,
  @JvmField val mode: Int
) : () -> Any {
  // Mode 0 returns the certificate list (cleaned when a cleaner is set) as X509 certificates;
  // any other mode cleans the handshake chain for the host taken from the address.
  override fun invoke(): Any {
    // The casts are unchecked, so a chain or host of another type throws ClassCastException. In mode 0
    // the list passes through unchanged when pinner has no chain cleaner.
    return when (mode) {
        0 -> {
          val certificates = chain as List<Certificate>
          (pinner.certificateChainCleaner?.clean(certificates, host as String) ?: certificates)
            .map { it as X509Certificate }
        }
        else -> pinner.certificateChainCleaner!!.clean(
          (chain as Handshake).peerCertificates,
          (host as Address).url.host
        )
    }
  }
}
