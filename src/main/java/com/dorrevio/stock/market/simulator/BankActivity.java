/*
 * Shows the stored balance and a list of fund packs fetched from the server. Tapping a pack starts
 * in-app billing with its sku. A returned purchase token goes to creditPack, which asks the server
 * to credit the pack and copies the server's new bank into the locally stored user row.
 * showBalance always reads that row rather than the server answer, so the row must be written
 * before the balance is redrawn.
 */
package com.dorrevio.stock.market.simulator;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.dorrevio.stock.market.simulator.adapters.PackAdapter;
import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.PackData;
import com.dorrevio.stock.market.simulator.api.types.PurchaseFundsResponse;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.utils.ApiHelper;
import com.dorrevio.stock.market.simulator.utils.NumberUtil;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Buy funds: the server's packs; a tapped pack goes through billing, and once paid the server
 * credits it and the stored bank follows.
 */
public class BankActivity extends BaseActivity {

    /**
     * Set once in onCreate, then rewritten by showBalance at start and after each credited pack.
     */
    private TextView mBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank);

        mBalance = (TextView) findViewById(R.id.bank_balance);
        mBalance.setTypeface(Fonts.getRobotoRegular(this));
        ListView bankList = (ListView) findViewById(R.id.bank_list);
        // The balance appears from the local table at once, without waiting for any request.
        showBalance();

        // The list starts empty and fills only when getPricePacks succeeds; on failure it stays
        // empty.
        final PackAdapter adapter = new PackAdapter(this, new ArrayList<PackData>());
        bankList.setAdapter(adapter);

        new APIService().getAPI().getPricePacks(new Callback<ArrayList<PackData>>() {
            @Override
            public void success(ArrayList<PackData> packDatas, Response response) {
                adapter.setResultSet(packDatas);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pack is captured as final so the billing callback credits and reports the
                // same pack that was tapped.
                final PackData pack = adapter.getPack(position);
                InAppBilling.launchPurchaseFlow(BankActivity.this, pack.getSku(), new InAppBilling.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(String sku, String purchaseToken) {
                        // A null token means billing returned without payment, so only a toast is
                        // shown and the server is not contacted.
                        if (purchaseToken == null) {
                            Toast.makeText(BankActivity.this, R.string.not_paid, Toast.LENGTH_SHORT).show();
                        } else {
                            creditPack(pack, purchaseToken);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the sku and token to the server; on success the stored row gets the returned bank, and
     * analytics logs the sku and price. On failure the stored bank and the view stay as they were.
     */
    private void creditPack(final PackData pack, String purchaseToken) {
        ApiHelper.getInstance().purchaseFunds(this, pack.getSku(), purchaseToken, new Callback<PurchaseFundsResponse>() {
            @Override
            public void success(PurchaseFundsResponse purchaseFundsResponse, Response response) {
                // Only the bank field of the stored row changes; syncDb must come before
                // showBalance, which rereads the row.
                UserData userData = UserDAO.getData(BankActivity.this);
                userData.setBank(purchaseFundsResponse.getBank());
                UserDAO.syncDb(BankActivity.this, userData);
                showBalance();
                AnalyticsHelper.purchasedFundsEvent(BankActivity.this, pack.getSku(), pack.getPrice());
                Toast.makeText(BankActivity.this, R.string.funds_added, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * An empty user table shows the "not available" text; otherwise the stored bank is passed
     * through NumberUtil.RoundTo2DecimalsString into the balance string.
     */
    private void showBalance() {
        if (UserDAO.isTableEmpty(this)) {
            mBalance.setText(R.string.not_available);
        } else {
            mBalance.setText(getString(R.string.account_balance_value,
                    NumberUtil.RoundTo2DecimalsString(UserDAO.getData(this).getBank())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, so returning from billing counts as another visit.
        AnalyticsHelper.bankScreen(this);
    }
}
