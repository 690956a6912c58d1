/*
 * Tracks at most one pending share transaction, timing it against clock values the caller passes
 * in. tryBegin issues a new id only when no unexpired transaction exists, and complete or expire
 * releases it when given the matching id. Every method touching the transaction or its start time
 * is synchronized, so both fields change together. tryBegin and isActive first drop a timed-out
 * transaction.
 */
package com.daldalio.cloudschool.teacher.wechat;

import java.util.UUID;

/**
 * 微信分享会话：同一时间只允许一个分享请求，超时后自动释放
 */
public final class WeChatShareSession {
    public static final long DEFAULT_TIMEOUT_MILLIS = 15_000L;

    private final long timeoutMillis;

    private String transaction;
    private long startedAtMillis;

    public WeChatShareSession() {
        this(DEFAULT_TIMEOUT_MILLIS);
    }

    /**
     * Zero or negative is rejected because hasTimedOut would then report every new transaction as
     * already expired.
     */
    WeChatShareSession(long timeoutMillis) {
        if (timeoutMillis <= 0) {
            throw new IllegalArgumentException("timeoutMillis must be greater than zero");
        }
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized String tryBegin(long nowMillis) {
        expireIfNecessary(nowMillis);
        if (transaction != null) {
            return null;
        }
        // The random UUID keeps ids distinct even when two begin in the same millisecond.
        transaction = "webpage_" + nowMillis + "_" + UUID.randomUUID();
        startedAtMillis = nowMillis;
        return transaction;
    }

    public synchronized boolean complete(String transactionId) {
        if (transaction == null || transactionId == null || !transaction.equals(transactionId)) {
            return false;
        }
        clear();
        return true;
    }

    public synchronized boolean isActive(String expectedTransactionId, long nowMillis) {
        expireIfNecessary(nowMillis);
        return transaction != null
                && transaction.equals(expectedTransactionId);
    }

    /**
     * Unlike complete, this releases only after the timeout: started at 1000 with 15000, a call at
     * 15999 returns false and one at 16000 clears.
     */
    public synchronized boolean expire(String expectedTransactionId, long nowMillis) {
        if (transaction == null
                || expectedTransactionId == null
                || !transaction.equals(expectedTransactionId)
                || !hasTimedOut(nowMillis)) {
            return false;
        }
        clear();
        return true;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public synchronized String getActiveTransaction() {
        return transaction;
    }

    private void expireIfNecessary(long nowMillis) {
        if (transaction != null && hasTimedOut(nowMillis)) {
            clear();
        }
    }

    private boolean hasTimedOut(long nowMillis) {
        // A clock value earlier than the start gives a negative difference, so it never counts as
        // timed out.
        return nowMillis - startedAtMillis >= timeoutMillis;
    }

    private void clear() {
        transaction = null;
        startedAtMillis = 0L;
    }
}
