package f2

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import okhttp3.Address
import okhttp3.CertificatePinner
import okhttp3.Handshake

class f_2(
  @JvmField val j: CertificatePinner,
  @JvmField val k: Any,
  @JvmField val l: Any,
  @JvmField val i: Int
) : () -> Any {
  // Mode 0 returns the certificate list (cleaned when a cleaner is set) as X509 certificates;
  // any other mode cleans the chain from k for the host taken from l.
  override fun invoke(): Any {
    // The casts are unchecked, so a k or l of another type throws ClassCastException. In mode 0
    // the list passes through unchanged when j has no chain cleaner.
    return when (i) {
        0 -> {
          val certificates = k as List<Certificate>
          (j.certificateChainCleaner?.clean(certificates, l as String) ?: certificates)
            .map { it as X509Certificate }
        }
        else -> j.certificateChainCleaner!!.clean(
          (k as Handshake).peerCertificates,
          (l as Address).url.host
        )
    }
  }
}
