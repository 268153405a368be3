package app.lockscreen;

import android.text.TextUtils;

// Modell für ein einzelnes Bild mit Pfad, Auswahlstatus und Anzahl
public class ImageData {

  public int imageCount = 0; // Anzahl der Bilder im Ordner
  /**
   * A Boolean object, so it can be null when never set.
   */
  Boolean selected; // Status, ob das Bild ausgewählt ist
  int position; // Position des Bildes
  public String folderName; // Name des Ordners, in dem sich das Bild befindet
  public String imagePath; // Pfad des Bildes

  // Getter für den Bildpfad
  public String getImagePath() {
    return imagePath;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setImagePath(String imagePath) {
    this.imagePath = imagePath;
  }

  public void setSelected(Boolean selected) {
    this.selected = selected;
  }

  // Textdarstellung; ohne Bildpfad die Standarddarstellung
  @Override
  public String toString() {
    // Without a path the default Object text is used; TextUtils.isEmpty treats both null and "" as
    // empty.
    if (TextUtils.isEmpty(imagePath)) return super.toString();
    return "ImageData { imagePath=" + imagePath + ",folderName=" + folderName + ",imageCount=" + imageCount + " }";
  }
}
