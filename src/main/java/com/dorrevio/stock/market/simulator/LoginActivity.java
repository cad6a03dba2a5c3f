/*
 * Runs the login screen, which plays a looping background video and offers two ways forward. The
 * login button starts Facebook login, then a server login through ApiHelper. On success it stores
 * the returned user with UserDAO, fetches that user's portfolio by id and syncs it into StockDAO,
 * then finishes and opens TutorialActivity. The skip button opens TutorialActivity directly and
 * keeps this screen on the back stack. onActivityResult hands activity results to the active
 * Facebook Session so the login started from here can report back.
 */
package com.dorrevio.stock.market.simulator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrevio.stock.market.simulator.analytics.AnalyticsHelper;
import com.dorrevio.stock.market.simulator.api.API;
import com.dorrevio.stock.market.simulator.api.APIService;
import com.dorrevio.stock.market.simulator.api.types.PortfolioData;
import com.dorrevio.stock.market.simulator.api.types.UserData;
import com.dorrevio.stock.market.simulator.fonts.Fonts;
import com.dorrevio.stock.market.simulator.listeners.FacebookLoginListener;
import com.dorrevio.stock.market.simulator.providers.StockDAO;
import com.dorrevio.stock.market.simulator.providers.UserDAO;
import com.dorrevio.stock.market.simulator.utils.ApiHelper;
import com.dorrevio.stock.market.simulator.utils.FacebookUtil;
import com.dorrevio.stock.market.simulator.views.TextureVideoView;
import com.facebook.Session;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity {

    /**
     * Created in onCreate and used only for the portfolio request; the server login itself goes
     * through ApiHelper's shared instance.
     */
    private API mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        mApi = new APIService().getAPI();
        // Builds an android.resource URI that points at the raw resource named splashfade inside
        // this app's own package.
        final String fileName = "android.resource://" + getPackageName() + "/raw/splashfade";
        TextureVideoView vv = (TextureVideoView) findViewById(R.id.video);
        vv.setDataSource(this, Uri.parse(fileName));
        // Looping keeps the video playing for as long as the screen is shown; CENTER_CROP fills
        // the view and crops whatever overflows.
        vv.setLooping(true);
        vv.setScaleType(TextureVideoView.ScaleType.CENTER_CROP);
        vv.play();

        final TextView loginTitle = (TextView) findViewById(R.id.login_title);
        final TextView loginDesc = (TextView) findViewById(R.id.login_desc);
        final ImageView loginBtn = (ImageView) findViewById(R.id.login_btn);
        final TextView skipLogin = (TextView) findViewById(R.id.skip_login);

        loginTitle.setTypeface(Fonts.getLogoFont(LoginActivity.this));
        loginDesc.setTypeface(Fonts.getRobotoLight(LoginActivity.this));
        skipLogin.setTypeface(Fonts.getRobotoRegular(LoginActivity.this));

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ANALYTICS EVENT
                AnalyticsHelper.loginEvent(LoginActivity.this);
                // Only the success case is handled here, so nothing past the analytics event
                // happens unless Facebook login succeeds.
                FacebookUtil.handleFacebookLogin(LoginActivity.this, new FacebookLoginListener() {
                    @Override
                    public void onLoginSuccess(String accessToken) {
                        ApiHelper.getInstance().login(LoginActivity.this, new Callback<UserData>() {
                            @Override
                            public void failure(RetrofitError error) {
                                // After logging and the toast the user stays on this screen and
                                // can tap the login button again.
                                Log.e("FAILED", Log.getStackTraceString(error));
                                Toast.makeText(LoginActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void success(final UserData userDataResponse, Response response) {
                                // The user row is saved before the portfolio request, so a failed
                                // portfolio fetch still leaves the user stored locally.
                                UserDAO.createNewDBEntry(LoginActivity.this, userDataResponse);
                                // The portfolio is requested with the id the server just returned,
                                // not with any earlier stored id.
                                mApi.getPortfolio(userDataResponse.getId(), new Callback<PortfolioData[]>() {
                                    @Override
                                    public void success(PortfolioData[] portfolioDatas, Response response) {
                                        // Syncing before TutorialActivity starts lets its onCreate
                                        // read the server's portfolio from StockDAO.
                                        StockDAO.syncDb(LoginActivity.this, portfolioDatas);
                                        // GO TO TUTORIAL PAGE
                                        finish();
                                        // finish() runs first, so this login screen is removed and
                                        // Back from the tutorial does not return to it.
                                        Intent i = new Intent(LoginActivity.this, TutorialActivity.class);
                                        startActivity(i);
                                    }

                                    @Override
                                    public void failure(RetrofitError error) {
                                        // The user is already saved at this point, but no
                                        // navigation happens and the screen stays open.
                                        Toast.makeText(LoginActivity.this, R.string.server_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        // Unlike the login path this does not call finish(), so Back from the tutorial comes back
        // here.
        skipLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHelper.skipLogin(LoginActivity.this);
                // GO TO TUTORIAL PAGE
                Intent i = new Intent(LoginActivity.this, TutorialActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without forwarding, the Facebook Session never sees the result of the login screen it
        // opened.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the tutorial after skipping.
        AnalyticsHelper.loginScreen(this);
    }
}
