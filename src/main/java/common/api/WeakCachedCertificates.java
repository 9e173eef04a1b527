/*
 * Computes certificate bytes on demand and keeps them only through a weak reference, so they can
 * be reclaimed and are then recomputed on a later call.
 */
package common.api;

import java.lang.ref.WeakReference;

abstract class WeakCachedCertificates
  extends GoogleCertificates {
  // private
  private static final WeakReference emptyRef = new WeakReference(null);
  private WeakReference cachedBytes;

  // constructeur
  /* package */ WeakCachedCertificates(byte[] bytes) {
    super(bytes);
    // Starts with the shared empty reference, whose get returns null, so the first call always
    // computes the bytes.
    this.cachedBytes = WeakCachedCertificates.emptyRef;
  }

  // implementation

  @Override
  final byte[] getCertificateBytes() {
    // Locking on this makes the check and the refill one step, so concurrent callers do not
    // compute the bytes twice while the reference is still live.
    synchronized(this) {
      byte[] bytes = (byte[]) this.cachedBytes.get();
      if(bytes == null) {
        bytes = computeCertificateBytes();
        this.cachedBytes = new WeakReference(bytes);
      }
      return bytes;
    }
  }

  // déclarations

  protected abstract byte[] computeCertificateBytes();
}
