/*
 * Keeps per-user analytics state in three maps keyed by user id. These hold a UserDataStorage
 * (level, tutorial steps, failed metric batches, creation and play time), a MetricsStorage buffer
 * of pending metrics, and a SessionInfo for level sessions, and nearly every call is routed to the
 * entries for activeUserId. switchUser must run first, because most methods look up activeUserId
 * and call straight into the entry they get back; it creates the entries, moves anonymous data
 * kept under the key "" to a newly signed-in id, then queues profile metrics and resends failed
 * batches. Each stored object carries its own userId and prevUserId, separate from its map key,
 * since the "" key holds a resolved advertising or device id. The put methods restore saved state,
 * and renameUser rekeys a user.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.simple.AgeMetric;
import com.eltenix.core.data.metrics.simple.ApplicationInfo;
import com.eltenix.core.data.metrics.simple.DeviceInfo;
import com.eltenix.core.data.metrics.simple.GenderMetric;
import com.eltenix.core.data.metrics.simple.UserInfo;
import com.eltenix.core.logic.session.SessionInfo;
import com.eltenix.core.logic.session.SessionSnapshot;
import com.eltenix.core.utils.DeviceIdsCallback;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.extensions.DateHelper;
import com.eltenix.core.utils.extensions.TaskExecutor;
import com.eltenix.core.utils.extensions.UserInfoCallback;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class UserDataManager implements Serializable {
    private static final long serialVersionUID = 5L;
    /**
     * Keyed by the id passed to switchUser, with "" for the default user; the storage's own
     * getUserId() can differ from this key.
     */
    private HashMap<String, UserDataStorage> dataStorages = new HashMap<String, UserDataStorage>();
    private HashMap<String, MetricsStorage> metricsStorages = new HashMap<String, MetricsStorage>();
    private HashMap<String, SessionInfo> sessionStorages = new HashMap<String, SessionInfo>();
    /**
     * Null until the first switchUser; hasActiveUser and getMetricsCount are the only reads that
     * check for that.
     */
    private String activeUserId;
    private String advertisingId;
	private String udids;
    private boolean cheater;

    /**
     * A null id only takes effect while no user is active, and makes the default user ("")
     * active. Once one is active, passing null or the same id just returns.
     */
    public final void switchUser(String _userId) {
        // Если просто обновляем сессию
        if (activeUserId != null && (activeUserId.equals(_userId) || _userId == null))
            return;

        // After the early return above, a null id can only reach here when no user was active yet.
        if (_userId == null)
            _userId = "";
        activeUserId = _userId;

        // Проверяем если юзер на дефолте и мы вдруг авторизовались, то
        // перемещаем все в инфо этого юзера
        if (dataStorages.get("") != null && dataStorages.get(_userId) == null) {
            // Runs when the default user holds data and the new id has none, so its level, pending
            // metrics and session carry over to the signed-in user. All three maps are assumed to
            // have a "" entry together.
            UserDataStorage uds = dataStorages.get("");
            MetricsStorage ms = metricsStorages.get("");
            SessionInfo si = sessionStorages.get("");

            // prevUserId is read before setUserId overwrites it, and all three take it from uds so
            // they agree.
            uds.setPrevUserId(uds.getUserId());
            ms.setPrevUserId(uds.getUserId());
            si.setPrevUserId(uds.getUserId());

            uds.setUserId(_userId);
            ms.setUserId(_userId);
            si.setUserId(_userId);

            dataStorages.remove("");
            metricsStorages.remove("");
            sessionStorages.remove("");

            dataStorages.put(_userId, uds);
            metricsStorages.put(_userId, ms);
            sessionStorages.put(_userId, si);
        }

        // For a brand-new id, e.g. switchUser("42") with no default data, the storage gets userId
        // "42" and prevUserId set to the advertiser id, or the device id when that is empty.
        if (dataStorages.get(_userId) == null) {
            UserDataStorage uds = new UserDataStorage();
            uds.setUserId(resolveUserId(_userId));
            uds.setPrevUserId(resolveUserId(null));
            dataStorages.put(_userId, uds);
        }

        if (metricsStorages.get(_userId) == null) {
            MetricsStorage ms = new MetricsStorage();
            ms.setUserId(resolveUserId(_userId));
            // getPrevUserId reads the data storage for activeUserId, which is filled by now, so
            // metrics and session copy its prevUserId.
            ms.setPrevUserId(getPrevUserId());
            metricsStorages.put(_userId, ms);
        }

        if (sessionStorages.get(_userId) == null) {
            SessionInfo si = new SessionInfo();
            si.setUserId(resolveUserId(_userId));
            si.setPrevUserId(getPrevUserId());
            sessionStorages.put(_userId, si);
        }

        CoreLog.i("ElteNix", "Set active userId to " + _userId);

        UserDataStorage uds = dataStorages.get(activeUserId);
        // Creation time is stamped once and only for named users; the default user keeps 0, which
        // sendProfileInfo relies on.
        if (uds.getCreationTime() == 0 && !activeUserId.equals(""))
            uds.setCreationTime(DeviceUtils.getCurrentUnixTime());

        // The ad id migration runs before profile info and pending metrics go out, so both use the
        // updated stored id.
        migrateAdvertisingId();

        sendProfileInfo();
        sendPendingMetrics();
    }

    /**
     * Only affects the default user: if DeviceUtils.CurrentAdId differs from the stored id,
     * ignoring case, all three objects take the new id and keep the old one as prevUserId. The map
     * key stays "".
     */
    public final void migrateAdvertisingId() {
        // если мы на дефолтном пользователе
        if (activeUserId.equals("")) {

            UserDataStorage uds = dataStorages.get(activeUserId);
            MetricsStorage ms = metricsStorages.get(activeUserId);
            SessionInfo si = sessionStorages.get(activeUserId);

            String oldUserId = uds.getUserId();
            String newUserId = DeviceUtils.CurrentAdId;

            // With either id missing, the stored ids stay as they are.
            if (newUserId == null || oldUserId == null) return;

            // если изменился analytics ident
            if (!oldUserId.equalsIgnoreCase(newUserId)) {

                // Изменяем userId
                uds.setUserId(newUserId);
                uds.setPrevUserId(oldUserId);
                ms.setUserId(newUserId);
                ms.setPrevUserId(oldUserId);
                si.setUserId(newUserId);
                si.setPrevUserId(oldUserId);
            }
        }
    }

    /**
     * Resends failed batches of the active user, restamping each with the current ids so batches
     * saved before a sign-in or ad id change go out under the current ones.
     */
    public final void sendPendingMetrics() {
        UserDataStorage storage = dataStorages.get(activeUserId);

        Context context = SDKClient.getInstance().getContext();
        String url = SDKClient.getInstance().getNetworkStorage().getActiveNode();

        if (storage != null) {
            // The count is read once, so the loop runs exactly as many times as there were batches
            // at the start, even if batches are added meanwhile.
            int count = storage.getFailedCount();
            for (int i = 0; i < count; i++) {
                MetricsStorage item = storage.takeFailed();
                item.setUserId(storage.getUserId());
                item.setPrevUserId(storage.getPrevUserId());
                MetricsSender.send(context, url, item);
            }
        }
    }

    /**
     * Compares day numbers as unix seconds divided by 86400: a last play time of 172800 is day 2,
     * so a current time of 259199 (day 2) does nothing while 259200 (day 3) refreshes. A last play
     * time of 0 counts as day 0.
     */
    public final void refreshDailyData() {
        UserDataStorage uds = dataStorages.get(activeUserId);
        long lastDay = uds.getLastPlayTime() / 86400;
        long currentDay = DeviceUtils.getCurrentUnixTime() / 86400;

        boolean isNewDay = currentDay > lastDay;

        if (isNewDay) {
            sendProfileInfo();
            TaskExecutor.getInstance().fetchUserInfo(new UserInfoCallback() {
                @Override
                public void onUserInfo(JSONObject res) {
                    String genderS = res.optString("gender");
                    String birthS = res.optString("birthday");
                    if (genderS != null) {
                        // Only "male" and "female" map to a gender; any other text gives Unknown.
                        Gender gender = genderS.equals("male") ? Gender.Male : genderS.equals("female") ? Gender.Female : Gender.Unknown;
                        // The callback adds to whichever user is active when it runs, at that
                        // user's current level.
                        addMetric(new GenderMetric(gender), getLevel());
                    }
                    if (birthS != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        try {
                            // Backslashes are stripped before parsing month/day/year, so
                            // "03\/15\/1990" parses as 15 March 1990.
                            Date birthDate = sdf.parse(birthS.replace("\\", ""));
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(birthDate);
                            new DateHelper();
                            Calendar nowCal = Calendar.getInstance();
                            // Born 15 March 1990, on 1 March 2024 the year difference is 34; day
                            // of year 61 is below 74, so the age becomes 33.
                            int age = nowCal.get(Calendar.YEAR) - cal.get(Calendar.YEAR);
                            // Если день рождения в этом году еще не наступил
                            if (nowCal.get(Calendar.DAY_OF_YEAR) < cal.get(Calendar.DAY_OF_YEAR)) age--;
                            addMetric(new AgeMetric(age), getLevel());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Asynchronous: once device ids arrive, adds application, device and user info metrics for the
     * user active at that moment, stamps the last play time read by refreshDailyData, then flushes
     * buffered events.
     */
    private void sendProfileInfo() {
        final Context context = SDKClient.getInstance().getContext();
        final UserDataManager manager = this;

        DeviceUtils.getDeviceIDs(context, new DeviceIdsCallback() {

            @Override
            public void onDeviceIds(String uid, String amazonId) {
                manager.addMetric(new ApplicationInfo(context), manager.getLevel());
                manager.addMetric(new DeviceInfo(context), manager.getLevel());

                // The default user is reported with the device uid and creation time 0; a named
                // user with its id and stored creation time.
                if (manager.activeUserId.equals("")) {
                    manager.addMetric(new UserInfo(context, uid, 0), manager.getLevel());
                } else {
                    manager.addMetric(new UserInfo(context, manager.activeUserId, manager.dataStorages.get(manager.activeUserId).getCreationTime()), manager.getLevel());
                }

                manager.setLastPlayTime(DeviceUtils.getCurrentUnixTime());
                SDKClient.getInstance().sendBufferedEvents();
            }
        });
    }

    /**
     * Checks every user's storage, not just the active one, so a transaction recorded under any
     * user returns true.
     */
    public final boolean hasTransaction(final String transaction) {
        for (final UserDataStorage userDataStorage : dataStorages.values())
            if (userDataStorage.hasTransaction(transaction))
                return true;

        return false;
    }

    /**
     * Swaps a fresh buffer in for the active user and returns the old one to the caller; the new
     * buffer starts at the current level with end-level resources copied from the old.
     */
    public final MetricsStorage rotateMetricsStorage() {
        MetricsStorage oldMs = metricsStorages.get(activeUserId);
        MetricsStorage ms = new MetricsStorage(getLevel());
        metricsStorages.put(activeUserId, ms);
        ms.copyEndLevelResources(getLevel(), oldMs);

        // Ids come from the data storage, so the new buffer matches any migration or rename done
        // since.
        ms.setUserId(getUserId());
        ms.setPrevUserId(dataStorages.get(activeUserId).getPrevUserId());
        return oldMs;
    }

    /**
     * Returns whatever the active metrics storage reports for the add.
     */
    public final boolean addMetric(final Metric metric, final int level) {
        return metricsStorages.get(activeUserId).addMetric(level, metric);
    }

    public final void startLevelSession(final int levelNumber) {
        sessionStorages.get(activeUserId).startLevel(levelNumber);
    }

    public final void endLevelSession(final int levelNumber) {
        sessionStorages.get(activeUserId).endLevel(levelNumber);
    }

    public final void addSpent(final int itemId, final int price, final String itemGroup) {
        metricsStorages.get(activeUserId).upSpend(itemId, price, itemGroup);
    }

    public final void addEarned(final int itemId, final int price, final String itemGroup) {
        metricsStorages.get(activeUserId).upEarned(itemId, price, itemGroup);
    }

    public final void addBought(final int itemId, final int price, final String itemGroup) {
        metricsStorages.get(activeUserId).upBought(itemId, price, itemGroup);
    }

    public final boolean isSessionActive() {
        return dataStorages.get(activeUserId).isSessionActive();
    }

    public final void setLevel(final int level, final HashMap<String, Integer> resourcesCount, final boolean cheater) {
        dataStorages.get(activeUserId).setLevel(level);
        // Passes the resource counts with true, unlike setCurrentLevel, which passes null and
        // false.
        metricsStorages.get(activeUserId).setLevel(level, resourcesCount, true);
    }

    public final void setLastPlayTime(final long val) {
        dataStorages.get(activeUserId).setLastPlayTime(val);
    }

    public final void markCheater(final boolean value) {
        // One flag for the whole manager, shared by all users.
        cheater = value;
    }

    public final void updateCheater(final boolean value) {
        final UserDataStorage storage = dataStorages.get(activeUserId);
    }

    public final String getActiveUserId() {
        return activeUserId;
    }

    public final boolean hasTutorialStep(final int item) {
        return dataStorages.get(activeUserId).hasTutorialStep(item);
    }

    public final SessionSnapshot getSession() {
        return sessionStorages.get(activeUserId).getSnapshot();
    }

    public final int getLevel() {
        return dataStorages.get(activeUserId).getLevel();
    }

    public final int getMetricsCount() {
        // Returns 0 before switchUser has set an active user.
        return (activeUserId != null) ? metricsStorages.get(activeUserId).size() : 0;
    }

    public final void setTutorialStep(final int item) {
        dataStorages.get(activeUserId).setTutorialStep(item);
    }

    public final void addFailedMetrics(final MetricsStorage s) {
        final UserDataStorage store = dataStorages.get(activeUserId);
        // Caps failed batches at 100: at 100 the oldest is dropped first, so the count stays at
        // 100.
        if (store.getFailedCount() >= 100)
            store.removeOldestFailed();
        store.addFailed(s);
    }

    /**
     * Falls back from the given id to the advertiser id, then to the device id; null and empty
     * both count as missing, so resolveUserId("") returns the advertiser id when one is set.
     */
    private static String resolveUserId(final String userId) {
        String result = userId;

        if (result == null || result.length() == 0)
            result = DeviceUtils.getAdvertiserID();

        if (result == null || result.length() == 0)
            result = DeviceUtils.getDeviceId(SDKClient.getInstance().getContext());

        return result;
    }

    public final String getAdvertisingId() {
        return advertisingId;
    }

    public final String getUdids() {
        return udids;
    }

    public final void setAdvertisingId(final String value) {
        advertisingId = value;
    }

    public final void setUdids(final String value) {
        udids = value;
    }

    public final void putDataStorage(String userId, UserDataStorage dataStorage) {
        // Restores a saved storage; a null id becomes the default key "". activeUserId is left
        // unchanged.
        userId = (userId == null) ? "" : userId;

        // A missing stored id is filled via resolveUserId, and for named users a missing
        // prevUserId with the advertiser or device id; the default entry gets no prevUserId.
        if (dataStorage.getUserId() == null || dataStorage.getUserId().length() == 0)
            dataStorage.setUserId(resolveUserId(userId));

        if (userId.length() > 0 && (dataStorage.getPrevUserId() == null || dataStorage.getPrevUserId().length() == 0))
            dataStorage.setPrevUserId(resolveUserId(null));

        dataStorages.put(userId, dataStorage);
    }


    public final void putMetricsStorage(String userId, MetricsStorage metricsStorage) {
        // Same rules as putDataStorage, applied to a metrics buffer.
        userId = (userId == null) ? "" : userId;

        if (metricsStorage.getUserId() == null || metricsStorage.getUserId().length() == 0)
            metricsStorage.setUserId(resolveUserId(userId));

        if (userId.length() > 0 && (metricsStorage.getPrevUserId() == null || metricsStorage.getPrevUserId().length() == 0))
            metricsStorage.setPrevUserId(resolveUserId(null));

        metricsStorages.put(userId, metricsStorage);
    }

    public final void putSessionInfo(String userId, SessionInfo sessionInfo) {
        // Same rules as putDataStorage, applied to session info.
        userId = (userId == null) ? "" : userId;

        if (sessionInfo.getUserId() == null || sessionInfo.getUserId().length() == 0)
            sessionInfo.setUserId(resolveUserId(userId));

        if (userId.length() > 0 && (sessionInfo.getPrevUserId() == null || sessionInfo.getPrevUserId().length() == 0))
            sessionInfo.setPrevUserId(resolveUserId(null));

        sessionStorages.put(userId, sessionInfo);
    }

    public final void setCurrentLevel(int level) {
        dataStorages.get(activeUserId).setLevel(level);
        metricsStorages.get(activeUserId).setLevel(level, null, false);
        CoreLog.i("ElteNix", "Set level " + level + " on user '" + activeUserId + "'");
    }

    /**
     * Moves each object found under oldUserId to newUserId, any existing entry there being
     * replaced, and turns its previous stored id into prevUserId. oldUserId must be non-null,
     * since equals is called on it below.
     */
    public final void renameUser(String oldUserId, String newUserId) {
        UserDataStorage uds = dataStorages.get(oldUserId);
        MetricsStorage ms = metricsStorages.get(oldUserId);
        SessionInfo si = sessionStorages.get(oldUserId);

        if (uds != null) {
            dataStorages.remove(oldUserId);
            dataStorages.put(newUserId, uds);

            uds.setPrevUserId(uds.getUserId());
            uds.setUserId(newUserId);

            // A user renamed from the default entry still has creation time 0 and gets stamped
            // here.
            if (uds.getCreationTime() == 0) {
                uds.setCreationTime(DeviceUtils.getCurrentUnixTime());
            }
        }

        if (ms != null) {
            metricsStorages.remove(oldUserId);
            metricsStorages.put(newUserId, ms);
            ms.setPrevUserId(ms.getUserId());
            ms.setUserId(newUserId);
        }

        if (si != null) {
            sessionStorages.remove(oldUserId);
            sessionStorages.put(newUserId, si);
            si.setPrevUserId(si.getUserId());
            si.setUserId(newUserId);
        }

        if (oldUserId.equals(activeUserId)) {
            activeUserId = newUserId;
        }

        // UserInfo is sent only if a data storage existed. addMetric writes into the active
        // user's metrics, which belong to the renamed user only when it was active.
        if (uds != null) {

            SDKClient client = SDKClient.getInstance();
            UserInfo userInfo = new UserInfo(client.getContext(), newUserId, uds.getCreationTime());

            // This is uds itself, just moved to its new key.
            int level = dataStorages.get(newUserId).getLevel();

            addMetric(userInfo, level);

            SDKClient.getInstance().sendBufferedEvents();

            CoreLog.i("ElteNix", "User '" + oldUserId + "' renamed to '" + newUserId + "'");
        }
    }

    public final String getPrevUserId() {
        // Metrics and session keep their own copies of both ids; these getters read only the data
        // storage.
        return dataStorages.get(activeUserId).getPrevUserId();
    }

    public final boolean hasActiveUser() {
        return (activeUserId != null);
    }

    public final String getUserId() {
        return dataStorages.get(activeUserId).getUserId();
    }

    public final boolean isCheater() {
        return cheater;
    }
}
