/*
 * Uses a WeChatShareSession with a limit of 100. tryBegin gives a new token, or null while the
 * current share is within its time. expire and complete end a share only when given the active
 * token.
 */
package com.daldalio.cloudschool.teacher.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WeChatShareSessionTest {

    @Test
    public void oneShareAtATimeUntilTimeout() {
        WeChatShareSession session = new WeChatShareSession(100);
        String first = session.tryBegin(1000);
        assertNotNull(first);
        // At 1099 only 99 has passed since 1000, so a second share is refused. At 1100 the limit
        // is reached and a new token takes over.
        assertNull(session.tryBegin(1099));
        assertFalse(session.expire(first, 1099));
        assertTrue(session.isActive(first, 1099));
        String second = session.tryBegin(1100);
        assertNotNull(second);
        assertFalse(second.equals(first));
        assertFalse(session.complete(first));
        assertTrue(session.expire(second, 1200));
        assertNotNull(session.tryBegin(1200));
    }

    @Test
    public void lateCompleteEndsItButAnOldExpireDoesNot() {
        WeChatShareSession session = new WeChatShareSession(100);
        String first = session.tryBegin(0);
        // Begun at 150, past the first share's limit, the second share takes over. After that,
        // expiring the first token changes nothing.
        String second = session.tryBegin(150);
        assertFalse(session.expire(first, 5000));
        assertEquals(second, session.getActiveTransaction());
        assertTrue(session.complete(second));
        assertNull(session.getActiveTransaction());
    }
}
