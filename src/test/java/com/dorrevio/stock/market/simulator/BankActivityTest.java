/*
 * Tests the bank screen's pack list against in-app billing, with InAppBilling.setPaid deciding
 * whether a clicked pack is paid for. An unpaid click shows the not_paid toast and leaves both the
 * local and server banks unchanged. A paid click must credit 60000 on both sides and show the new
 * balance on the bank screen and on a freshly built portfolio screen.
 */
package com.dorrevio.stock.market.simulator;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.dorrevio.stock.market.simulator.adapters.PackAdapter;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestHost.prepare();
    }

    /**
     * The adapter count is polled until it reaches three, since both tests click into a list they
     * expect to be full.
     */
    private static ListView packs(BankActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.bank_list);
        TestHost.waitFor(() -> list.getAdapter().getCount() == 3);
        return list;
    }

    @Test
    public void anUnpaidPackChangesNothing() {
        UserData user = TestHost.logIn(app);
        BankActivity activity = buildActivity(BankActivity.class).setup().get();
        ListView list = packs(activity);
        // Position 0 is expected to be pack_small.
        assertEquals("pack_small", ((PackAdapter) list.getAdapter()).getPack(0).getSku());

        shadowOf(list).performItemClick(0);
        assertEquals(app.getString(R.string.not_paid), ShadowToast.getTextOfLatestToast());
        assertEquals(user.getBank(), UserDAO.getData(app).getBank(), 0.0);
        assertEquals(user.getBank(), TestHost.serverBank(user), 0.0);
    }

    @Test
    public void aPaidPackIsCreditedAndShown() {
        UserData user = TestHost.logIn(app);
        BankActivity activity = buildActivity(BankActivity.class).setup().get();
        ListView list = packs(activity);

        // setPaid is static, so it is reset in finally; left true, the unpaid test would see its
        // click credited.
        InAppBilling.setPaid(true);
        try {
            shadowOf(list).performItemClick(1);
            // Position 1 is expected to credit 60000. The exact-equality wait works because the
            // bank starts at user.getBank() and gains only that amount.
            TestHost.waitFor(() -> UserDAO.getData(app).getBank() == user.getBank() + 60000);
        } finally {
            InAppBilling.setPaid(false);
        }
        assertEquals(user.getBank() + 60000, TestHost.serverBank(user), 0.0);
        // The expected text is built with the same NumberUtil rounding and format string the
        // screens are expected to use, so the comparison is exact.
        String shown = app.getString(R.string.account_balance_value, NumberUtil.RoundTo2DecimalsString(user.getBank() + 60000));
        assertEquals(shown, ((TextView) activity.findViewById(R.id.bank_balance)).getText().toString());
        TutorialActivity portfolio = buildActivity(TutorialActivity.class).setup().get();
        assertEquals(shown, ((TextView) portfolio.findViewById(R.id.player_balance_value)).getText().toString());
    }
}
