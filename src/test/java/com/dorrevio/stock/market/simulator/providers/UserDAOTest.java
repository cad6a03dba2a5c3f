/*
 * Checks, under Robolectric on the application TestHost prepares, how UserDAO.syncDb compares an
 * incoming user with the stored one: it returns false when nothing is stored or when name, bank
 * and rank match, and returns true and overwrites those three fields when they differ, leaving the
 * stored API key and id in place.
 */
package com.dorrevio.stock.market.simulator.providers;

import android.app.Application;

import com.dorrevio.stock.market.simulator.TestHost;
import com.dorrevio.stock.market.simulator.api.types.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserDAOTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    @Test
    public void syncDbReportsNoChangeWithoutStoredUserOrWhenUserMatches() {
        // With nothing stored, syncDb returns false and inserts nothing, as the following table
        // check confirms.
        assertFalse(UserDAO.syncDb(app, user("key", "uid-1", "Pat O'Neil", 1234.56, 7)));
        assertTrue(UserDAO.isTableEmpty(app));

        UserDAO.createNewDBEntry(app, user("key", "uid-1", "Pat O'Neil", 1234.56, 7));
        // Key and id differ from the stored entry but name, bank and rank match, so false shows
        // the key and id are not compared.
        assertFalse(UserDAO.syncDb(app, user("other-key", "uid-2", "Pat O'Neil", 1234.56, 7)));

        UserData stored = UserDAO.getData(app);
        assertEquals("key", stored.getApiKey());
        assertEquals("uid-1", stored.getId());
    }

    @Test
    public void syncDbOverwritesNameBankAndRankKeepingKeyAndUid() {
        UserDAO.createNewDBEntry(app, user("key", "uid-1", "Pat", 1000.0, 7));

        // Name, bank (1000.0 to 1234.56) and rank (7 to 3) all differ from the stored entry.
        assertTrue(UserDAO.syncDb(app, user("other-key", "uid-2", "Pat O'Neil", 1234.56, 3)));

        UserData stored = UserDAO.getData(app);
        assertEquals("Pat O'Neil", stored.getName());
        // The zero delta requires the stored bank to be exactly 1234.56.
        assertEquals(1234.56, stored.getBank(), 0.0);
        assertEquals(3, stored.getRank());
        assertEquals("key", stored.getApiKey());
        assertEquals("uid-1", stored.getId());
    }

    private static UserData user(String apiKey, String id, String name, double bank, long rank) {
        UserData user = new UserData();
        user.setApiKey(apiKey);
        user.setId(id);
        user.setName(name);
        user.setBank(bank);
        user.setRank(rank);
        return user;
    }
}
