/*
 * Declares one method listing the BaseManager subclasses for database tables.
 */
package com.cmcm.letter.data;

import com.cmcm.letter.data.database.BaseManager;

import java.util.List;

public interface DatabaseConfig {
	List<Class<? extends BaseManager>> getTableClasses();
}
