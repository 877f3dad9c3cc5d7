package com.selbero.azimov.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT statement built from its parts: {@code SELECT projection FROM tables WHERE w1 AND w2
 * ORDER BY order LIMIT n}. {@link #sqlAppend(String)} adds raw SQL after what was built.
 */
public class SqlQuery {

    private final StringBuilder mSql;

    private SqlQuery(String sql) {
        mSql = new StringBuilder(sql);
    }

    public String getSql() {
        return mSql.toString();
    }

    /**
     * Appended as is, after any LIMIT, so the caller must keep the whole text valid SQL.
     */
    public void sqlAppend(String sql) {
        mSql.append(sql);
    }

    @Override
    public String toString() {
        return getSql();
    }

    public static class Builder {

        private String mTables;
        private String[] mProjection;
        private final List<String> mWhere = new ArrayList<>();
        private String mOrderBy;
        private int mLimit = -1;

        public Builder setTables(String tables) {
            mTables = tables;
            return this;
        }

        /** The selected columns; none selects "*". */
        public Builder setProjection(String[] projection) {
            mProjection = projection;
            return this;
        }

        /** A condition; several are joined with AND. */
        public Builder appendWhere(String where) {
            mWhere.add(where);
            return this;
        }

        public Builder orderBy(String orderBy) {
            mOrderBy = orderBy;
            return this;
        }

        public Builder limit(int limit) {
            mLimit = limit;
            return this;
        }

        public SqlQuery build() {
            StringBuilder sql = new StringBuilder("SELECT ");
            sql.append(mProjection == null || mProjection.length == 0 ? "*" : TextUtils.join(", ", mProjection));
            // Tables must be set first; unset, the text reads "FROM null".
            sql.append(" FROM ").append(mTables);
            if (!mWhere.isEmpty()) {
                // Each condition is wrapped in parentheses so an OR inside one cannot bind across
                // the AND. Example: "a=1 OR b=2" and "c=3" give WHERE (a=1 OR b=2) AND (c=3).
                sql.append(" WHERE (").append(TextUtils.join(") AND (", mWhere)).append(')');
            }
            if (mOrderBy != null) {
                sql.append(" ORDER BY ").append(mOrderBy);
            }
            // A negative limit (the default is -1) adds no LIMIT. A limit of 0 gives LIMIT 0,
            // which returns no rows.
            if (mLimit >= 0) {
                sql.append(" LIMIT ").append(mLimit);
            }
            return new SqlQuery(sql.toString());
        }
    }
}
