/*
 * Declares get and set accessors for a film item's id, name, URL and int film type, for
 * implementing classes to provide.
 */
package com.velnedor.iesClient.metadata;

public interface FilmItem {
	
	public int getRid();
	public void setRid(int rid);
	public String getRname();
	public void setRname(String rname);
	public String getFilmURL();
	public void setFilmURL(String filmURL);
	public int getFilmType();
	public void setFilmType(int filmType);
}
