/*
 * Replacement for the JDK's long-removed com.sun.image.codec.jpeg.JPEGCodec: only the member this
 * project calls, decoding for real with javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {
  public static JPEGImageDecoder createJPEGDecoder(final InputStream in) {
    return new JPEGImageDecoder() {
      public BufferedImage decodeAsBufferedImage() throws IOException {
        // Data no reader recognises gives null here, while the JDK decoder threw.
        return ImageIO.read(in);
      }
    };
  }
}
