/*
 * Base for stored records; each subclass defines how it is saved and deleted.
 */
package com.gardelor.model.data;

import java.sql.SQLException;

public abstract class ADataObject {

    public ADataObject() {
    }

    abstract public void save();

    abstract public void delete() throws SQLException;


}
