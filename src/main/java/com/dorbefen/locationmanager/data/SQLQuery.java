package com.dorbefen.locationmanager.data;

/** A log query: time range (epoch ms, 0 = unbounded), order (1 ascending, -1 descending) and row limit (0 = none). */
public final class SQLQuery {
    public long start;
    public long end;
    /**
     * Ascending by default. The setter stores any value as given; only 1 and -1 have a meaning.
     */
    public int order = 1;
    public int limit;

    public static SQLQuery create() {
        return new SQLQuery();
    }

    public SQLQuery setStart(long start) {
        this.start = start;
        return this;
    }

    public SQLQuery setEnd(long end) {
        this.end = end;
        return this;
    }

    public SQLQuery setOrder(int order) {
        this.order = order;
        return this;
    }

    public SQLQuery setLimit(int limit) {
        this.limit = limit;
        return this;
    }
}
