package com.velnedor.iesClient.metadata;

import java.io.Serializable;

/**
 * Pairs a sort key with its display name. There is no no-argument constructor, so callers must
 * supply both values.
 */
public class SortType implements Serializable {

	/**
     * sortType
     */
    private String sortType = "";
    
    /**
     * sortTypeName
     */
    private String sortTypeName = "";
    
    /**
     * SortType Constructor
     * @param st(String sort type)
     * @param name(String sort type name)
     */
    public SortType(String st, String name) {
        super();
        // The arguments replace the "" defaults as given, null included.
        sortType = st;
        sortTypeName = name;
    }
    
    /**
     * getSortType
     * @return String
     */
    public String getSortType() {
        return sortType;
    }
    
    /**
     * setSortType
     * @param t(String)
     */
    public void setSortType(String t) {
        this.sortType = t;
    }
    
    /**
     * getSortTypeName
     * @return String
     */
    public String getSortTypeName() {
        return sortTypeName;
    }
    
    /**
     * setSortTypeName
     * @param tn(String)
     */
    public void setSortTypeName(String tn) {
        this.sortTypeName = tn;
    }
	
}
