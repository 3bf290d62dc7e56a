/*
 * Gives one process-wide access point to the FlowNewsinfo rows kept in the "flow.db" database
 * through FlyshareDb. Callers get it through getInstance, then bulk-insert rows, check by newsId
 * whether a row exists, query with a raw where clause, or delete. Delete operations run inside a
 * transaction; inserts are saved one at a time.
 */
package com.alnedex.se.model.dao;

import android.content.Context;

import com.alnedex.se.database.FlyshareDb;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.LogTools;

import java.util.List;

public class NewsMyfavoriteDao {
    private FlyshareDb flyshareDb;
    private static NewsMyfavoriteDao mNewsMyfavoriteDao;

    private NewsMyfavoriteDao(Context context) {
        flyshareDb = FlyshareDb.create(context, "flow.db", false, 2, null);
    }

    /**
     * Synchronized, so concurrent first calls build only one instance; the context passed on any
     * later call is ignored.
     */
    public static synchronized NewsMyfavoriteDao getInstance(Context context) {
        if (mNewsMyfavoriteDao == null) {
            mNewsMyfavoriteDao = new NewsMyfavoriteDao(context);
        }
        return mNewsMyfavoriteDao;
    }

    /**
     * 删除表的记录
     */
    public boolean delAllNewsMyfavorite() {
        boolean flag = true;
        // Only a delete that throws nothing reaches setTransactionSuccessful; endTransaction runs
        // in every case and the method reports false on failure.
        flyshareDb.beginTransaction();
        try {
            flyshareDb.deleteByWhere(FlowNewsinfo.class, null);
            flyshareDb.setTransactionSuccessful();
        } catch (Exception e) {
            flag = false;
        } finally {
            flyshareDb.endTransaction();
        }
        return flag;
    }

    /**
     * 插入新的数据
     */
    public boolean insertNewsMyfavorite(List<FlowNewsinfo> newsinfos) {
        // Each save is separate, so one failing row, for example a duplicate, is logged and
        // skipped while the rest are still saved. A null list inserts nothing, and the result is
        // true in every case.
        if (newsinfos != null) {
            for (FlowNewsinfo newinfo : newsinfos) {
                try {
                    flyshareDb.save(newinfo);
                } catch (Exception e) {
                    LogTools.showLogB("重复插入数据库:" + e);
                }
            }
        }
        return true;
    }

    /**
     * 判读是否已经存在数据库中了
     */
    public boolean isHas(String newsId) {
        // escape single quotes so the id cannot break out of the SQL literal
        String safeId = newsId == null ? null : newsId.replace("'", "''");
        // With the quote doubling above, an id of O'Brien becomes the clause newsId='O''Brien'. A
        // null id becomes the text newsId='null'.
        List<FlowNewsinfo> list = flyshareDb.findAllByWhere(FlowNewsinfo.class, "newsId='" + safeId + "'");
        LogTools.showLog("devlog",newsId+"查询收藏list："+list);
        if (list == null || list.size() <= 0)
            return false;
        return true;
    }

    public List<FlowNewsinfo> findByCondition(String strWhere, String orderBy) {
        // strWhere and orderBy go to the database unchanged, so callers must build them as valid
        // clauses themselves.
        return flyshareDb.findAllByWhere(FlowNewsinfo.class, strWhere, orderBy);
    }

    public void deleteByCondition(List<FlowNewsinfo> newsinfos) {
        flyshareDb.beginTransaction();
        try {
            // All deletions share one transaction, and any exception is swallowed without a
            // result. A null list throws inside the try and is swallowed the same way.
            for(FlowNewsinfo info:newsinfos){
                flyshareDb.deleteById(FlowNewsinfo.class,info.getId());
            }
            flyshareDb.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            flyshareDb.endTransaction();
        }
    }
}
