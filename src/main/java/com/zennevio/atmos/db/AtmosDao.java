package com.zennevio.atmos.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * 数据操作基类
 * <p/>
 * 注意：一定要区分开update和add方法
 * <p/>
 */
public abstract class AtmosDao<T> {
    protected SQLiteDatabase db; // 数据库操作对象

    public AtmosDao(Context context) {
        // This runs from the base constructor, before subclass constructors and field
        // initializers, so implementations must not rely on subclass fields.
        db = getSQLiteDatabase(context);
    }

    /**
     * 需要子类重写此方法返回相应的SQLiteDatabase对象
     *
     * @param context 上下文
     * @return 相应的SQLiteDatabase对象
     */
    protected abstract SQLiteDatabase getSQLiteDatabase(Context context);

    /**
     * 增加记录
     *
     * @param t 对应表中的对象实例
     * @return 成功为true，失败为false
     */
    public abstract boolean add(T t);

    /**
     * 修改记录
     *
     * @param t 对应表中的对象实例
     * @return 成功为true，失败为false
     */
    public abstract boolean update(T t);

    /**
     * 删除记录
     *
     * @param t 对应表中的对象实例
     * @return 成功为true，失败为false
     */
    public abstract boolean delete(T t);

    /**
     * 查询记录
     *
     * @return 对应表中的对象实例列表
     */
    public abstract List<T> query();

    /**
     * 关闭数据库
     */
    public void close() {
        db.close();
    }

    /**
     * 在一个事务中增加多条记录，任意一条失败则不提交
     *
     * @param list 对应表中的对象实例列表
     */
    public void add(List<T> list) {
        db.beginTransaction();
        boolean success = false;
        for (int i = 0; i < list.size(); i++) {
            success = add(list.get(i));
            if (!success) {
                break;
            }
        }
        // Commits only if every add returned true. The loop stops at the first failure. An empty
        // list leaves success false, so nothing is marked successful.
        if (success) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }
}
