/*
 * Base for certificate holders identified by a 25-byte array: the constructor checks the length
 * and caches the array's hash, subclasses supply the bytes, and getCertificateWrapper hands them
 * out wrapped. Equality against another CertificateHolder compares the cached hashes first and
 * only then the full byte arrays.
 */
package common.api;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import internal.BaseCertificate;
import internal.CertificateHolder;
import internal.Checks;
import remote.WrappedObject;
import remote.Wrappers;

abstract class GoogleCertificates
  extends BaseCertificate {
  // private
  private final int cachedHash;

  // constructeur
  protected GoogleCertificates(byte[] bytes) {
    Checks.checkArgument(bytes.length == 25);
    this.cachedHash = Arrays.hashCode(bytes);
  }

  // observers
  protected static byte[] toIsoBytes(String text) {
    // ISO-8859-1 maps each char up to U+00FF to one byte, and every Java platform must support
    // this charset, so the exception branch is treated as impossible.
    try {
      return text.getBytes("ISO-8859-1");

    } catch(UnsupportedEncodingException ex) {
      throw new AssertionError(ex);
    }
  }

  abstract byte[] getCertificateBytes();

  @Override
  public final int getCachedHash() {
    return this.cachedHash;
  }

  @Override
  public final WrappedObject getCertificateWrapper() {
    return Wrappers.wrap(this.getCertificateBytes());
  }

  // implementation

  @Override
  public final boolean equals(Object objRef) {
    boolean result = false;

    if((objRef != null) && (objRef instanceof CertificateHolder)) {

      try {
        CertificateHolder ph = (CertificateHolder) objRef;
        // A hash mismatch rejects without fetching any bytes; a null wrapper, or a
        // RemoteException, which is logged, also leaves the result false.
        if(ph.getCachedHash() != this.cachedHash) {
          result = false;

        } else {
          WrappedObject wrapper = ph.getCertificateWrapper();
          if(wrapper == null) {
            result = false;

          } else {
            byte[] bytes = (byte[]) Wrappers.unwrap(wrapper);
            result = Arrays.equals(this.getCertificateBytes(), bytes);
          }
        }

      } catch(RemoteException ex) {
        Log.e("GoogleCertificates", "Failed to get Google certificates from remote", ex);
      }
    }
    return result;
  }

  @Override
  public final int hashCode() {
    return this.cachedHash;
  }
}
