/*
 * Bundles a color model, an in-memory image source and the Image built from them. Only image is
 * reachable from outside.
 */
package app.game;

import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;

public class PixelImage {
  private DirectColorModel colorModel = null;
  private MemoryImageSource imageSource = null;
  public Image image = null;

  public PixelImage() {
  }
}
