package app.lockscreen;

import java.util.ArrayList;

// Modell eines Ordners mit Name und Liste von Bildern
public class Folder {

  String name; // Name des Ordners
  ArrayList<ImageData> images; // Liste aller Bilder im Ordner

  // Getter für den Ordnernamen
  public String getName() {
    return name;
  }

  // Getter für die Bildliste
  public ArrayList<ImageData> getImages() {
    // Returns the list itself, so changes by the caller alter this folder.
    return images;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setImages(ArrayList<ImageData> images) {
    this.images = images;
  }
}
