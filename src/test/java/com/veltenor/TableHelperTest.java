package com.veltenor;

import android.content.Context;

import com.veltenor.helper.NearbyHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** TableHelper's rules through the real Database. */
@RunWith(RobolectricTestRunner.class)
public class TableHelperTest {

    private final Context c = RuntimeEnvironment.getApplication();
    private final TableHelper t = new TableHelper();

    private void store(String chatId, String from, String to, boolean read) {
        ChatMessageHelper m = new ChatMessageHelper();
        m.chatId = chatId;
        m.from = from;
        m.to = to;
        m.read = read;
        m.sent = from.equals("me");
        m.msg = "text " + chatId;
        m.type = "text";
        m.msg_time = "12:00";
        t.insertChat(c, m);
    }

    @Test
    public void aChatIdAlreadyStoredIsNotStoredTwice() {
        store("a", "peer", "me", false);
        store("a", "peer", "me", false);
        store(null, "me", "peer", true);
        store(null, "me", "peer", true);
        assertEquals(1, t.countMessages(c, "a"));
        assertEquals(3, t.getHistory(c, "peer").size());
    }

    @Test
    public void olderHistoryComesThirtyRowsAtATimeOldestFirstAndIsMarkedRead() {
        for (int i = 1; i <= 41; i++) {
            store("p" + i, i % 2 == 0 ? "me" : "peer", i % 2 == 0 ? "peer" : "me", false);
            store("o" + i, "other", "me", false);
        }
        ArrayList<ChatMessageHelper> page = t.getHistoryLimited(c, "peer");
        assertEquals(30, page.size());
        assertEquals("text p12", page.get(0).msg);
        assertEquals("text p41", page.get(29).msg);
        assertTrue(page.get(28).sent);
        assertFalse(page.get(29).sent);
        assertEquals(0, t.countUnReadMessages(c, "peer"));

        ArrayList<ChatMessageHelper> older = t.getHistory(c, "peer", page.get(0).id);
        assertEquals(11, older.size());
        assertEquals("text p1", older.get(0).msg);
        assertEquals("text p11", older.get(10).msg);
        assertTrue(t.getHistory(c, "peer").get(0).read);
        assertEquals(41, t.countUnReadMessages(c, "other"));
    }

    @Test
    public void unreadCountsPerUserAndInAll() {
        store("1", "peer", "me", false);
        store("2", "me", "peer", false);
        store("3", "peer", "me", true);
        store("4", "other", "me", false);
        store("5", "stranger", "me", false);
        NearbyHelper peer = new NearbyHelper();
        peer.imei = "peer";
        peer.id = "7";
        peer.username = "Peer";
        t.insertUser(c, peer);
        peer.imei = "other";
        t.insertUser(c, peer);

        assertEquals(2, t.countUnReadMessages(c, "peer"));
        assertEquals(1, t.countUnReadMessages(c, "other"));
        assertEquals(4, t.countAllUnReadMessages(c));
        // in all, as the notification counts them: only from senders in User_Master
        assertEquals(2, t.countUnReadMessages(c));
        assertEquals(2, t.getUnReadMessages(c).size());
        // each carries its own id, not its sender's User_Master id
        assertEquals(t.getlastmessage(c, "other").id,
                t.getUnReadMessages(c).stream().filter(m -> m.from.equals("other")).findFirst().get().id);
        t.setreadstatus(c, "peer", true);
        assertEquals(0, t.countUnReadMessages(c, "peer"));
        assertEquals(1, t.countUnReadMessages(c));
    }
}
