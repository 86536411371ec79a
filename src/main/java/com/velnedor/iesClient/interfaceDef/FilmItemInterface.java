/*
 * Declares two distinct integer film-type codes, HLS and normal.
 */
package com.velnedor.iesClient.interfaceDef;

public interface FilmItemInterface {

  int FILM_TYPE_HLS = 11001;
  
  int FILM_TYPE_NORMAL = 11002;
  
}
