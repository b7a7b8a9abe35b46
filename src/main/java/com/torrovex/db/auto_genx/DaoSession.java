/*
 * Holds one DAO per registered entity for a single session. For each DAO class it clones the
 * shared config from the map and gives the clone its own identity scope of the requested type, so
 * cached entities are not shared with other sessions. It then builds the DAOs and registers each
 * under its entity class. Each DAO class must already be in the map, as DaoMaster's constructor
 * ensures; otherwise get returns null and the clone call throws NullPointerException.
 */
package com.torrovex.db.auto_genx;

import android.database.sqlite.SQLiteDatabase;

import com.cmcm.user.account.social.model.db.DBSnsAcDao;
import com.cmcm.user.account.social.model.db.DBSnsAcPo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

	private final DaoConfig forbidSpeakConfig;
	private final ForbidSpeakDao forbidSpeakDao;

	private final DaoConfig taskListConfig;
	public final TaskListDao taskListDao;

	private final DaoConfig muteUserConfig;
	public final MuteUserDao muteUserDao;

	private final DaoConfig snsAcConfig;
	public final DBSnsAcDao snsAcDao;

	public DaoSession(SQLiteDatabase db,
					  IdentityScopeType type,
					  Map<Class<? extends AbstractDao<?, ?>>,
							  DaoConfig> daoConfigMap) {
		super(db);
		forbidSpeakConfig = daoConfigMap.get(ForbidSpeakDao.class).clone();
		forbidSpeakConfig.initIdentityScope(type);

		taskListConfig = daoConfigMap.get(TaskListDao.class).clone();
		taskListConfig.initIdentityScope(type);

		muteUserConfig = daoConfigMap.get(MuteUserDao.class).clone();
		muteUserConfig.initIdentityScope(type);

		snsAcConfig = daoConfigMap.get(DBSnsAcDao.class).clone();
		snsAcConfig.initIdentityScope(type);

		forbidSpeakDao = new ForbidSpeakDao(forbidSpeakConfig, this);
		taskListDao = new TaskListDao(taskListConfig, this);
		muteUserDao = new MuteUserDao(muteUserConfig, this);
		snsAcDao = new DBSnsAcDao(snsAcConfig, this);

		// Registration lets the session's generic entity methods find the right DAO from an
		// entity's class.
		registerDao(ForbidSpeak.class, forbidSpeakDao);
		registerDao(TaskList.class, taskListDao);
		registerDao(MuteUser.class, muteUserDao);
		registerDao(DBSnsAcPo.class, snsAcDao);
	}
}
