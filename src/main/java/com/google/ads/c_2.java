/*
 * Interface declaring two no-argument void methods, d and e.
 */
package com.google.ads;

public interface c_2 {
  public void d();

          void e();
}
