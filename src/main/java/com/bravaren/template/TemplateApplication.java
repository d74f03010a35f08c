/*
 * Holds the game's saved state in SharedPreferences and leaves per-game settings such as keys,
 * URLs and coin amounts to subclasses. onCreate stores the singleton, starts analytics, opens the
 * preferences and starts loading the promo app list. The loader calls back into
 * onLoaderPostExecute, which fills promoApps and starts a scan of installed packages. The scan
 * runs on a worker thread, then posts to the handler to move each promo's state and grant coin
 * rewards through changeCoins. The loading and updating flags are shared by these steps and gate
 * further scans and getPendingPromoApps.
 */
package com.bravaren.template;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.fentezo.library.Fentezo;
import com.fentezo.library.BackgroundLoaderTask;
import com.fentezo.library.actions.base.Action;
import com.flurry.android.FlurryAgent;
import com.bravaren.template.buycoins.BuyCoinsActivity;
import com.bravaren.template.getcoins.PromoApp;
import com.bravaren.template.getcoins.PromoListAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TemplateApplication extends Application implements BackgroundLoaderTask.LoaderListener {

    /**
     * Set in onCreate and null before it runs.
     */
    private static TemplateApplication instance;

    /**
     * Assigned in onCreate, and every getter and setter below goes through it, so none of them
     * work before onCreate.
     */
    protected SharedPreferences prefs;

    protected List<PromoApp> promoApps = new ArrayList<PromoApp>();
    /**
     * True while a package scan is running or its results are still being applied; it blocks
     * overlapping scans.
     */
    private volatile boolean updating;
    /**
     * True from loadPromoApps until a scan's results are applied; if the promo load fails it stays
     * true, because only that posted runnable clears it.
     */
    private volatile boolean loading;
    /**
     * Created with the application object, so it posts to that thread's looper, which is where the
     * scan results are applied.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first, because the calls below reach the keys through getInstance().
        instance = this;
        // Fentezo starts only when the subclass returns a key; a null key skips it.
        if (getInstance().getFentezoKey() != null) {
            Fentezo.onCreate(this, getInstance().getFentezoKey());
        }

        FlurryAgent.init(this, getInstance().getFlurryKey());

        // Opened before loadPromoApps so that the load callback has a store for its state reads
        // and writes.
        prefs = getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        loadPromoApps();
    }

    public String getGameLocale() {
        return prefs.getString("game_locale", null);
    }

    public void setGameLocale(String language) {
        prefs.edit().putString("game_locale", language).commit();
    }

    public static TemplateApplication getInstance() {
        return instance;
    }

    public abstract void initFeatures();

    public abstract Map<String, Set<String>> getAnalyticsParams();

    public abstract String getPrefsName();

    public abstract String getTrackingId();

    public abstract Class getStartActivity();

    public abstract String getFentezoKey();

    public abstract String getFlurryKey();

    public abstract float getLetterSpacing();

    public abstract int getLetterCount();

    public abstract int getRoundsPerLevel();

    public abstract int getLevelsCount();

    public abstract boolean isCoinsRewardEnabled();

    public abstract int getStartingCoins();

    public abstract int getCoinsPerRound();

    public abstract int getPromoReward();

    public abstract int getCoinsLimit();

    public abstract int getDefaultAdsStatus();

    public abstract int getMaxAdsLevel();

    public int getRoundsLimit() {
        return -1;
    }

    public abstract boolean isAdsEnabled();

    public abstract String getHelpUrl();

    public abstract String getVkUrl();

    public abstract String getMoreAppsUrl();

    public abstract String getRateUrl();

    public abstract String getStoreUrl();

    public abstract String getPrivacyUrl();

    public abstract void showPromoList(Activity activity);

    public abstract CoinsMode.Mode getCoinsMode();

    public abstract boolean hasInAppPurchases();

    public boolean isFullVersion() {
        return false;
    }

    public void loadPromoApps() {
        // The loaded result is appended with addAll, so clearing first stops a reload from
        // duplicating entries.
        promoApps.clear();
        loading = true;
        PromoListAction task = new PromoListAction();

        // The result comes back through onLoaderPostExecute, since this object is passed as the
        // listener.
        new BackgroundLoaderTask(this).execute(task);
    }

    public int getCurrentRound() {
        return prefs.getInt("current_round", 0);
    }

    public void setCurrentRound(int round) {
        prefs.edit().putInt("current_round", round).commit();
    }

    public void resetRound() {
        setCurrentRound(0);
    }

    public void nextRound() {
        setCurrentRound(getCurrentRound() + 1);
    }

    public int getCoins() {
        // Until the first write, the count is the subclass's starting coins.
        return prefs.getInt("coins_count", getStartingCoins());
    }

    public void setCoins(int newCoinsCount) {
        prefs.edit().putInt("coins_count", newCoinsCount).commit();
        // The listener is called on the caller's thread after each write, including when promo
        // rewards are granted.
        if (coinsListener != null) {
            coinsListener.onCoinsChanged(newCoinsCount);
        }
    }

    public boolean canAfford(int coins) {
        if (coins == 0) {
            return true;
        }

        // Only changes that would take the balance below zero are rejected. With 10 coins, -15
        // gives -5 and fails, while -10 gives 0 and passes.
        return getCoins() + coins >= 0;
    }

    public boolean changeCoins(int diff) {
        if (!canAfford(diff)) {
            return false;
        }

        setCoins(getCoins() + diff);

        // Only spending counts toward total_spent, and the event logs the running total; for
        // example, spending 30 after 70 logs 100.
        if (diff < 0) {
            addTotalSpent(Math.abs(diff));
            EventLogger.logEvent("Total Spent", "Coins", String.valueOf(getTotalSpent()));
        }

        return true;
    }

    public int getTotalSpent() {
        return prefs.getInt("total_spent", 0);
    }

    public void addTotalSpent(int newCoinsCount) {
        prefs.edit().putInt("total_spent", getTotalSpent() + newCoinsCount).commit();
    }

    public int getPromoState(String packageName) {
        return prefs.getInt(packageName, 0);
    }

    public void setPromoState(String packageName, int value) {
        //0 - unknown
        //1 - install expected
        //2 - installed, reward not granted yet
        //3 - reward granted
        //4 - not installed
        prefs.edit().putInt(packageName, value).commit();
    }

    public void onPromoLoaded() {

    }

    private CoinsListener coinsListener;

    public CoinsListener getCoinsListener() {
        return coinsListener;
    }

    public void setCoinsListener(CoinsListener coinsListener) {
        this.coinsListener = coinsListener;
    }

    public interface CoinsListener {
        void onCoinsChanged(int newCoinsCount);
    }


    @Override
    public void onLoaderPostExecute(Action action) {
        // Other actions and failed promo loads are ignored; after a failure, loading stays true
        // and no scan starts.
        if (action instanceof PromoListAction) {
            if (action.getError() == null) {
                PromoListAction promoListAction = (PromoListAction) action;
                promoApps.addAll(promoListAction.getPromos());
                onPromoLoaded();
                // The argument is false so the scan runs even though loading is still true at this
                // point.
                checkInstalledPromos(false);
            }
        }
    }

    public void checkInstalledPromos(boolean inBackgroundOnly) {
        // Because && binds before ||, the scan is skipped if one is already running, or if this is
        // a background-only request while the first load is still pending.
        if (updating || inBackgroundOnly && loading) {
            return;
        }

        updating = true;
        new Thread() {
            @Override
            public void run() {
                PackageManager pm = getPackageManager();
                List<ApplicationInfo> packages;
                try {
                    // A failure here is logged and treated as an empty list, so no promo is newly
                    // marked installed.
                    packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                } catch (Throwable t) {
                    Log.e("TPLT varrav:", "updateSelfPromoApps t:" + t);
                    packages = new ArrayList<ApplicationInfo>();
                }
                for (final PromoApp app : promoApps) {
                    for (final ApplicationInfo appInfo : packages) {
                        if (app.getPackageName().equals(appInfo.packageName)) {
                            // This loop only ever sets the flag to true; a later uninstall does
                            // not clear it here.
                            app.setInstalled(true);
                            break;
                        }
                    }
                }

                // State changes, flag resets and rewards happen on the handler's thread rather
                // than on the worker.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (final PromoApp app : promoApps) {
                            if (app.isInstalled()) {
                                // Only promos whose install was expected (state 1) move to 2; an
                                // installed promo in any other state keeps that state.
                                if (getPromoState(app.getPackageName()) == 1) {
                                    setPromoState(app.getPackageName(), 2);
                                    EventLogger.logEvent("Promo Installed", "Id", app.getPackageName());
                                }
                            } else {
                                // Any promo not seen as installed becomes 4, whatever its earlier
                                // state was.
                                setPromoState(app.getPackageName(), 4);
                            }
                        }
                        // These flags are cleared before granting, so getPendingPromoApps and
                        // later scans are allowed again.
                        loading = false;
                        updating = false;
                        grantPromoRewards();
                    }
                });
            }
        }.start();

    }

    private void grantPromoRewards() {
        // The toast text is first + total + all; for example, two apps at a reward of 50 give the
        // heading, then 100, then the heading again with each title on its own line.
        String first = getString(R.string.received_the_award) + " ";
        String all = "\n\n" + getString(R.string.received_the_award) + " ";
        int total = 0;
        for (final PromoApp app : promoApps) {
            if (getPromoState(app.getPackageName()) == 2) {
                // The state is set to 3 before the coins are added, so each install is rewarded
                // once.
                setPromoState(app.getPackageName(), 3);
                all += "\n" + app.getTitle();
                total += getPromoReward();
            }
        }
        if (total > 0) {
            // A positive total passes canAfford, so the coins are added and the listener is
            // notified.
            changeCoins(total);
            Toast.makeText(this, first + total + all, Toast.LENGTH_LONG).show();
        }
    }

    public List<PromoApp> getPendingPromoApps() {
        List<PromoApp> pending = new ArrayList<PromoApp>();
        // The list is empty until a scan has finished, so callers never get apps whose install
        // status is unknown.
        if (loading) {
            return pending;
        }
        for (final PromoApp app : promoApps) {
            if (!app.isInstalled()) {
                pending.add(app);
            }
        }
        return pending;
    }

    public boolean isHowtoShown() {
        return prefs.getBoolean("howto_showed", false);
    }

    public void markHowtoShown() {
        prefs.edit().putBoolean("howto_showed", true).commit();
    }

    public boolean isRateAwardDue() {
        return prefs.getBoolean("do_rate_award", false);
    }

    public void setRateAwardDue(boolean due) {
        prefs.edit().putBoolean("do_rate_award", due).commit();
    }

    public int getGameplaysCount() {
        return prefs.getInt("gameplays_count", 0);
    }

    public void setGameplaysCount(int count) {
        prefs.edit().putInt("gameplays_count", count).commit();
    }

    public void incrementGameplays() {
        setGameplaysCount(getGameplaysCount() + 1);
    }

    public boolean isRoundCompleted() {
        // The key includes the current round; for example, round 3 reads round_completed3.
        return prefs.getBoolean("round_completed" + getCurrentRound(), false);
    }

    public void markRoundCompleted() {
        prefs.edit().putBoolean("round_completed" + getCurrentRound(), true).commit();
    }

    public int getAdsFreeStatus() {
        return prefs.getInt("ads_free_status", getDefaultAdsStatus());
    }

    public void setAdsFreeStatus(int status) {
        prefs.edit().putInt("ads_free_status", status).commit();
    }

    public boolean isAdsFreeBelow(int level) {
        // True when the stored status is lower than the given level; until a status is set, the
        // value comes from getDefaultAdsStatus.
        return getAdsFreeStatus() < level;
    }

    public void openCoinsScreen(Activity activity) {
        // Promo list mode takes priority. Otherwise the purchase screen opens only when the game
        // has in-app purchases, and the promo list is the fallback.
        if (getCoinsMode() == CoinsMode.Mode.COINS_FOR_APPS_LIST) {
            showPromoList(activity);
        }
        else if (hasInAppPurchases()) {
            activity.startActivity(new Intent(activity, BuyCoinsActivity.class));
        }
        else {
            showPromoList(activity);
        }
    }
}
