/*
 * Stand-in for LitePal's query object (org.litepal.crud.ClusterQuery) that DataSupport.where(..)
 * returns. Only find(Class) is called: it loads the matching rows of the entity's table.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    /** Where clause followed by its values, as given to DataSupport.where. */
    String[] conditions;

    ClusterQuery() {
    }

    /** The matching rows as entities, in the order they were saved. */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.findRows(modelClass, conditions);
    }
}
