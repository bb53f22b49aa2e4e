/*
 * Replacement for the JDK's long-removed com.sun.image.codec.jpeg.JPEGImageDecoder: only the
 * member this project calls; JPEGCodec hands out the working decoder.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageDecoder {
  /**
   * The JDK interface also offered decodeAsRaster and decode parameters.
   */
  BufferedImage decodeAsBufferedImage() throws IOException;
}
