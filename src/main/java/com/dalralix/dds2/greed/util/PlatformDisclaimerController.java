/*
 * Keeps, for each disclaimer type id, one disclaimer object per language code, and lets callers
 * fetch them with a fallback language and track acceptance. The constructor fills these maps with
 * accepted placeholders, init parses a JSON acceptance list into them, and update copies server
 * Disclaimer messages into the matching entries. Updates notify listeners subscribed by type id.
 * The request methods arm a CountDownLatch with the number of language requests they send. Each
 * update call counts it down once, so waitForDisclaimerDetailsResponseMessages can block until all
 * responses arrive or 30 seconds pass.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.api.impl.connect.PlatformSessionClientBean;
import com.dalralix.api.impl.connect.PlatformType;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.util.PlatformDisclaimer.LANGUAGE_CODE;
import com.dalralix.dds2.greed.util.PlatformDisclaimer.PlatformDisclaimerLanguage;
import com.dalralix.dds3.transport.msg.dfs.Disclaimer;
import com.dalralix.dds3.transport.msg.dfs.DisclaimerDetailsRequestMessage;
import com.dalralix.dds3.transport.msg.dfs.DisclaimerLanguage;
import com.dalralix.dds4.transport.client.ITransportClient;
import com.dalralix.json.JSONArray;
import com.dalralix.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlatformDisclaimerController {

    /**
     * Numeric type ids used as keys of disclaimersByType and compared with the type_id of parsed
     * entries and with incoming Disclaimer messages; no constant is defined for 14.
     */
    public static final long TYPE_STRATEGY = 1;
    public static final long TYPE_REMOTE_STRATEGY = 2;
    public static final long TYPE_HISTORICAL_TESTER = 3;
    public static final long TYPE_FULL_ACCESS = 4;
    public static final long TYPE_EXOTIC_INSTRUMENTS = 5;
    public static final long TYPE_PATTERN_WIDGET = 6;
    public static final long TYPE_EU_LIVE = 7;
    public static final long TYPE_WL_EXOTIC_INSTRUMENTS = 8;
    public static final long TYPE_PLUGIN = 9;
    public static final long TYPE_CRYPTO = 10;
    public static final long TYPE_BLUE_ORANGE = 11;
    public static final long TYPE_NON_PROFESSIONAL = 12;
    public static final long TYPE_MAX_EXPOSURE = 13;
    public static final long TYPE_PARTIAL_FILL = 15;
    public static final long TYPE_NOTIFICATIONS = 16;
    public static final long TYPE_PRIMARY_INSIDER = 17;

    private static final Logger LOGGER = LoggerFactory.getLogger(PlatformDisclaimerController.class);

    /**
     * Called on the thread that runs update, once for each disclaimer entry updated for the
     * subscribed type, while the listener map's monitor is held.
     */
    public interface IDisclaimerUpdateListener {

        void disclaimerUpdated(PlatformDisclaimer disclaimer);
    }

    /**
     * The write lock guards only the swap of the latch. Counters hold the read lock while counting
     * down and waiters only while reading the latch, so a new latch cannot be installed under them.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    /**
     * Replaced on each request by createDisclaimerMessagesWaitingLock; it stays null until the
     * first request arms it.
     */
    private volatile CountDownLatch disclaimerCountDownLatch = null;

    private Lock readLock = rwLock.readLock();
    private Lock writeLock = rwLock.writeLock();

    /**
     * {@code Map<Long, Map<String, PlatformDisclaimer>>} where the first map is for typeId and the second is for languageCode
     */
    private final Map<Long, Map<String, PlatformDisclaimer>> disclaimersByType = new ConcurrentHashMap<>();
    /**
     * Listener sets by type id; the inner sets are plain HashSets, so every read and change of
     * them happens inside a synchronized block on this map.
     */
    private final Map<Long, Set<IDisclaimerUpdateListener>> disclaimerUpdateListeners = new ConcurrentHashMap<>();
    private final PlatformDisclaimerFactory factory = new PlatformDisclaimerFactory();

    /**
     * Gives every type in ALL_TYPE_IDS four language entries, each accepted by default, so lookups
     * for those types find a map before any server data arrives.
     */
    public PlatformDisclaimerController() {
        for (Long typeId : PlatformDisclaimer.ALL_TYPE_IDS) {
            Map<String, PlatformDisclaimer> disclaimersByLanguage = new HashMap<>();
            disclaimersByType.put(typeId, disclaimersByLanguage);

            initPlatformDisclaimer(typeId, LANGUAGE_CODE.DEFAULT.getCode(), disclaimersByLanguage);
            initPlatformDisclaimer(typeId, LANGUAGE_CODE.JAPANESE.getCode(), disclaimersByLanguage);
            initPlatformDisclaimer(typeId, LANGUAGE_CODE.LATVIAN.getCode(), disclaimersByLanguage);
            initPlatformDisclaimer(typeId, LANGUAGE_CODE.RUSSIAN.getCode(), disclaimersByLanguage);
        }
    }

    /**
     * A null or empty list leaves the defaults in place; a parse failure is logged, and types
     * handled before the failing entry keep their new values.
     */
    public void init(String disclaimerIdList) {
        if (!ObjectUtils.isNullOrEmpty(disclaimerIdList)) {
            try {
                parse(disclaimerIdList);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Only languages already present under the type are updated; other codes are dropped without
     * notice. The type id must already have a map. The latch is counted down once per call, not
     * once per disclaimer, because each call stands for one response message.
     */
    public void update(Collection<Disclaimer> newDisclaimers) {
        for (Disclaimer newDisclaimer : newDisclaimers) {
            DisclaimerLanguage disclaimerLanguage = newDisclaimer.getLanguage();
            String languageCode = disclaimerLanguage.getCode();
            Long typeId = newDisclaimer.getTypeId();

            Map<String, PlatformDisclaimer> platformDisclaimers = disclaimersByType.get(typeId);
            PlatformDisclaimer platformDisclaimer = platformDisclaimers.get(languageCode);
            if (platformDisclaimer != null) {
                updateDisclaimer(platformDisclaimer, newDisclaimer);

                fireDisclaimerUpdated(platformDisclaimer);
            }
        }
        disclaimerMessageReceived();
    }

    /**
     * Sets the flag on every language variant so that isAccepted, which reads any one of them,
     * gives the same answer.
     */
    public void acceptDisclaimer(Long typeId, boolean accepted) {
        Map<String, PlatformDisclaimer> platformDisclaimers = disclaimersByType.get(typeId);
        for (PlatformDisclaimer disclaimer : platformDisclaimers.values()) {
            disclaimer.setAccepted(accepted);
        }
    }

    /**
     * Falls back to the default-language entry when the requested one is missing or, outside JSS,
     * has empty text. For example, a Japanese request with no text yet on a non-JSS platform logs
     * an error and returns the default entry. Russian EU live requests are returned as found, even
     * when null or without text.
     */
    public PlatformDisclaimer getDisclaimerByType(Long typeId, String langCode) {
        Map<String, PlatformDisclaimer> disclaimersLookup = disclaimersByType.get(typeId);
        PlatformDisclaimer platformDisclaimer = disclaimersLookup.get(langCode);

        // On JSS an entry with empty text is still returned; only a missing entry triggers the
        // fallback.
        boolean isJss = PlatformSessionClientBean.getInstance().getPlatformType() == PlatformType.JSS;

        if ((platformDisclaimer == null || (!isJss && ObjectUtils.isNullOrEmpty(platformDisclaimer.getText())))
                && !("rus".equalsIgnoreCase(langCode) && typeId == TYPE_EU_LIVE)) {
            DisclaimerException disclaimerException = new DisclaimerException("2. Disclaimer is absent: langCode=" + langCode + ", typeId=" + typeId);
            LOGGER.error(disclaimerException.getMessage(), disclaimerException);
            platformDisclaimer = disclaimersLookup.get(LANGUAGE_CODE.DEFAULT.getCode());
        }

        return platformDisclaimer;
    }

    /**
     * Checks only that an entry exists, not that it has text, so placeholder entries made by the
     * constructor count as existing.
     */
    public boolean disclaimerExists(Long typeId, String langCode) {
        Map<String, PlatformDisclaimer> disclaimersLookup = disclaimersByType.get(typeId);

        if (disclaimersLookup == null) {
            return false;
        }

        PlatformDisclaimer platformDisclaimer = disclaimersLookup.get(langCode);

        if (platformDisclaimer == null) {
            return false;
        }

        return true;
    }

    public PlatformDisclaimer getStrategyDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_STRATEGY, langCode);
    }

    public PlatformDisclaimer getRemoteStrategyDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_REMOTE_STRATEGY, langCode);
    }

    public PlatformDisclaimer getHistoricalTesterDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_HISTORICAL_TESTER, langCode);
    }

    public PlatformDisclaimer getFullAccessDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_FULL_ACCESS, langCode);
    }

    /**
     * The cast holds because the factory builds ExoticInstrumentsPlatformDisclaimer for this type;
     * changing that mapping would make it throw ClassCastException.
     */
    public ExoticInstrumentsPlatformDisclaimer getExoticInstrumentDisclaimer(String langCode) {
        return (ExoticInstrumentsPlatformDisclaimer) getDisclaimerByType(TYPE_EXOTIC_INSTRUMENTS, langCode);
    }

    public PlatformDisclaimer getPatternWidgetDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_PATTERN_WIDGET, langCode);
    }

    public PlatformDisclaimer getEuLiveDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_EU_LIVE, langCode);
    }

    public ExoticInstrumentsPlatformDisclaimer getExoticInstrumentWlDisclaimer(String langCode) {
        return (ExoticInstrumentsPlatformDisclaimer) getDisclaimerByType(TYPE_WL_EXOTIC_INSTRUMENTS, langCode);
    }

    public PlatformDisclaimer getPluginDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_PLUGIN, langCode);
    }

    public PlatformDisclaimer getCryptoDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_CRYPTO, langCode);
    }

    public PlatformDisclaimer getBlueOrangeDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_BLUE_ORANGE, langCode);
    }

    public PlatformDisclaimer getNonProfessionalDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_NON_PROFESSIONAL, langCode);
    }

    public PlatformDisclaimer getMaximumExposureDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_MAX_EXPOSURE, langCode);
    }

    public PlatformDisclaimer getPartialFillDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_PARTIAL_FILL, langCode);
    }

    public PlatformDisclaimer getPrimaryInsiderDisclaimer(String langCode) {
        return getDisclaimerByType(TYPE_PRIMARY_INSIDER, langCode);
    }

    /**
     * Picks the language pair: default plus Japanese when forJapan is true, otherwise default plus
     * Russian.
     */
    public void requestDisclaimersDetails(ITransportClient transportClient, boolean forJapan) {
        if (forJapan) {
            requestJapanDisclaimersDetails(transportClient);
        }
        else {
            requestDisclaimersDetails(transportClient);
        }
    }

    /**
     * The latch is armed before the messages are sent so that a fast reply counts down the new
     * latch rather than the previous one. Its count of 2 matches the two single-language requests;
     * if requests are added here, the count must change with them. When offline nothing is sent
     * and the latch is left unchanged.
     */
    private void requestDisclaimersDetails(ITransportClient transportClient) {
        if (transportClient.isOnline()) {
            createDisclaimerMessagesWaitingLock(2);

            DisclaimerDetailsRequestMessage detailsRequestMessage = new DisclaimerDetailsRequestMessage();
            detailsRequestMessage.setLanguageCode(LANGUAGE_CODE.DEFAULT.getCode());
            transportClient.sendMessageNaive(detailsRequestMessage);

            detailsRequestMessage = new DisclaimerDetailsRequestMessage();
            detailsRequestMessage.setLanguageCode(LANGUAGE_CODE.RUSSIAN.getCode());
            transportClient.sendMessageNaive(detailsRequestMessage);
        }
        else {
            DisclaimerException disclaimerException = new DisclaimerException("1. Cannot request disclaimers details, the transport is not online");
            LOGGER.error(disclaimerException.getMessage(), disclaimerException);
        }
    }

    private void requestJapanDisclaimersDetails(ITransportClient transportClient) {
        if (transportClient.isOnline()) {
            // Same sequence as the non-Japan request, with Japanese in place of Russian as the
            // second language.
            createDisclaimerMessagesWaitingLock(2);

            DisclaimerDetailsRequestMessage detailsRequestMessage = new DisclaimerDetailsRequestMessage();
            detailsRequestMessage.setLanguageCode(LANGUAGE_CODE.DEFAULT.getCode());
            transportClient.sendMessageNaive(detailsRequestMessage);

            detailsRequestMessage = new DisclaimerDetailsRequestMessage();
            detailsRequestMessage.setLanguageCode(LANGUAGE_CODE.JAPANESE.getCode());
            transportClient.sendMessageNaive(detailsRequestMessage);
        }
        else {
            DisclaimerException disclaimerException = new DisclaimerException("Cannot request disclaimers details for Japan, the transport is not online");
            LOGGER.error(disclaimerException.getMessage(), disclaimerException);
        }
    }

    /**
     * Three languages are requested, so the latch waits for three responses.
     */
    public void requestBlueOrangeBankDisclaimersDetails(ITransportClient transportClient) {
        if (transportClient.isOnline()) {
            createDisclaimerMessagesWaitingLock(3);

            DisclaimerDetailsRequestMessage detailsRequestMessage = new DisclaimerDetailsRequestMessage();
            detailsRequestMessage.setLanguageCode(LANGUAGE_CODE.DEFAULT.getCode());
            transportClient.sendMessageNaive(detailsRequestMessage);

            detailsRequestMessage = new DisclaimerDetailsRequestMessage();
            detailsRequestMessage.setLanguageCode(LANGUAGE_CODE.RUSSIAN.getCode());
            transportClient.sendMessageNaive(detailsRequestMessage);

            detailsRequestMessage = new DisclaimerDetailsRequestMessage();
            detailsRequestMessage.setLanguageCode(LANGUAGE_CODE.LATVIAN.getCode());
            transportClient.sendMessageNaive(detailsRequestMessage);
        }
        else {
            DisclaimerException disclaimerException = new DisclaimerException(
                "Cannot request disclaimers details for BlueOrangeBank, the transport is not online");
            LOGGER.error(disclaimerException.getMessage(), disclaimerException);
        }
    }

    /**
     * Sends the same pair as the non-Japan request, default and Russian, with a latch of 2.
     */
    public void requestPartialFillDisclaimersDetails(ITransportClient transportClient) {
        if (transportClient.isOnline()) {
            createDisclaimerMessagesWaitingLock(2);

            DisclaimerDetailsRequestMessage detailsRequestMessage = new DisclaimerDetailsRequestMessage();
            detailsRequestMessage.setLanguageCode(LANGUAGE_CODE.DEFAULT.getCode());
            transportClient.sendMessageNaive(detailsRequestMessage);

            detailsRequestMessage = new DisclaimerDetailsRequestMessage();
            detailsRequestMessage.setLanguageCode(LANGUAGE_CODE.RUSSIAN.getCode());
            transportClient.sendMessageNaive(detailsRequestMessage);
        }
        else {
            DisclaimerException disclaimerException = new DisclaimerException("Cannot request partial fill disclaimers details, the transport is not online");
            LOGGER.error(disclaimerException.getMessage(), disclaimerException);
        }
    }

    /**
     * The latch reference is read under the read lock, but the await runs outside it. Holding the
     * lock while waiting would block createDisclaimerMessagesWaitingLock for up to 30 seconds.
     * After the timeout the method returns whether or not every response came. An interrupt is
     * logged and not re-raised.
     */
    public void waitForDisclaimerDetailsResponseMessages() {
        CountDownLatch latch;
        readLock.lock();
        try {
            latch = disclaimerCountDownLatch;
        }
        finally {
            readLock.unlock();
        }
        try {
            latch.await(30, TimeUnit.SECONDS);
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * The write lock waits for any countDown in progress, so no count is lost in the swap. A
     * waiter that already read the previous latch goes on waiting on that one.
     */
    public void createDisclaimerMessagesWaitingLock(int disclaimerMessagesQuantityToWait) {
        writeLock.lock();
        try {
            disclaimerCountDownLatch = new CountDownLatch(disclaimerMessagesQuantityToWait);
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * Several threads may count down at once under the shared read lock. Any exception, for
     * example when no latch has been armed, is logged and not propagated.
     */
    public void disclaimerMessageReceived() {
        readLock.lock();
        try {
            disclaimerCountDownLatch.countDown();
        }
        catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * Expects an object whose discl_type_acceptance array holds entries with discl_id, type_id and
     * status, and optionally answer and a langs array of language codes. Each entry overwrites
     * every language variant of its type. Entries are applied in array order, so a later entry for
     * the same type wins.
     */
    private void parse(String disclaimerIdList) throws Exception {
        JSONObject jsonDisclaimerIdList = new JSONObject(disclaimerIdList, false);

        String disclTypeAcceptance = "discl_type_acceptance";
        String langs = "langs";

        if (jsonDisclaimerIdList.has(disclTypeAcceptance)) {
            JSONArray jsonArray = (JSONArray) jsonDisclaimerIdList.get(disclTypeAcceptance);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonDisclaimer = jsonArray.getJSONObject(i);

                Long id = jsonDisclaimer.getPrimitiveLong("discl_id");
                Long typeId = jsonDisclaimer.getPrimitiveLong("type_id");
                String status = jsonDisclaimer.getString("status");
                // The answer stays null when the key is absent.
                Integer answer = jsonDisclaimer.has("answer") ? jsonDisclaimer.getInt("answer") : null;

                // Any status other than N counts as accepted, except for EU live, which is never
                // marked accepted here. For example, status Y with type_id 7 gives false, and
                // status Y with type_id 1 gives true.
                boolean accepted = !ObjectUtils.isEqual(status, "N") && !typeId.equals(TYPE_EU_LIVE);

                // For one specific client version and two account names, acceptance is forced to
                // false whatever the status says.
                if ("99.99.99".equals(CommonContext.CLIENT_VERSION) && "demo_user_one".equals(CommonContext.getConfig(CommonContext.ACCOUNT_NAME))) {
                    accepted = false;
                }

                if ("99.99.99".equals(CommonContext.CLIENT_VERSION) && "demo_user_two".equals(CommonContext.getConfig(CommonContext.ACCOUNT_NAME))) {
                    accepted = false;
                }

                // The same set instance is handed to every language variant of the type.
                Set<String> languageCodes = new HashSet<>();

                if (jsonDisclaimer.has(langs)) {
                    JSONArray jsonLangsArray = (JSONArray) jsonDisclaimer.get(langs);

                    for (int j = 0; j < jsonLangsArray.length(); j++) {
                        String code = jsonLangsArray.getString(j);
                        languageCodes.add(code);
                    }
                }

                initDisclaimer(id, typeId, accepted, answer, languageCodes);
            }
        }
    }

    /**
     * A type id that the constructor did not set up gets the same four language placeholders
     * before the values are applied. Every variant then receives the same id, acceptance, answer
     * and language set.
     */
    private void initDisclaimer(Long id, Long typeId, boolean accepted, Integer answer, Set<String> languageCodes) {
        Map<String, PlatformDisclaimer> platformDisclaimers = disclaimersByType.get(typeId);
        if (platformDisclaimers == null) {
            //unknown type, put it in map with initialization by common way
            platformDisclaimers = new HashMap<>();
            disclaimersByType.put(typeId, platformDisclaimers);
            initPlatformDisclaimer(typeId, LANGUAGE_CODE.DEFAULT.getCode(), platformDisclaimers);
            initPlatformDisclaimer(typeId, LANGUAGE_CODE.JAPANESE.getCode(), platformDisclaimers);
            initPlatformDisclaimer(typeId, LANGUAGE_CODE.LATVIAN.getCode(), platformDisclaimers);
            initPlatformDisclaimer(typeId, LANGUAGE_CODE.RUSSIAN.getCode(), platformDisclaimers);
        }

        for (PlatformDisclaimer disclaimer : platformDisclaimers.values()) {
            disclaimer.setId(id);
            disclaimer.setTypeId(typeId);
            disclaimer.setAccepted(accepted);
            disclaimer.setAvailableLanguageCodes(languageCodes);
            disclaimer.setAnswer(answer);
        }
    }

    /**
     * Copies the message fields into the existing object, so callers that hold a reference see the
     * new values. The language is replaced only when the message carries one; otherwise the
     * earlier language stays.
     */
    private void updateDisclaimer(PlatformDisclaimer platformDisclaimer, Disclaimer disclaimer) {

        platformDisclaimer.setId(disclaimer.getId());
        platformDisclaimer.setDetails(disclaimer.getDetails());
        platformDisclaimer.setRevision(disclaimer.getRevision());
        platformDisclaimer.setText(disclaimer.getText());
        platformDisclaimer.setTypeId(disclaimer.getTypeId());
        platformDisclaimer.setTypeName(disclaimer.getTypeName());

        DisclaimerLanguage disclaimerLanguage = disclaimer.getLanguage();
        if (disclaimerLanguage != null) {
            PlatformDisclaimerLanguage platformLanguage = new PlatformDisclaimerLanguage(disclaimerLanguage.getCode(),
                disclaimerLanguage.getName(), disclaimerLanguage.isDefaultLanguage());
            platformDisclaimer.setLanguage(platformLanguage);
        }
    }

    /**
     * Listeners are keyed by the disclaimer's current type id, so the object passed in must
     * already have its type id set. Adding the same listener twice has no effect, because it is
     * stored in a set.
     */
    public void subscribeToDisclaimerUpdate(PlatformDisclaimer disclaimer, IDisclaimerUpdateListener listener) {
        LOGGER.trace("Subscribing one more listener to disclaimer [" + disclaimer.getTypeName() + "] update");

        Long typeId = disclaimer.getTypeId();

        synchronized (disclaimerUpdateListeners) {
            Set<IDisclaimerUpdateListener> listeners = disclaimerUpdateListeners.computeIfAbsent(typeId, k -> new HashSet<>());
            listeners.add(listener);
        }
    }

    public void unsubscribeFromDisclaimerUpdate(PlatformDisclaimer disclaimer, IDisclaimerUpdateListener listener) {
        LOGGER.trace("Unsubscribing listener from disclaimer [" + disclaimer.getTypeName() + "] update");

        Long typeId = disclaimer.getTypeId();

        synchronized (disclaimerUpdateListeners) {
            Set<IDisclaimerUpdateListener> listeners = disclaimerUpdateListeners.get(typeId);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Listeners run while the map monitor is held and the set is being iterated. A callback that
     * subscribes or unsubscribes for the same type would change that set mid-loop and end with
     * ConcurrentModificationException.
     */
    private void fireDisclaimerUpdated(PlatformDisclaimer disclaimer) {
        synchronized (disclaimerUpdateListeners) {
            Set<IDisclaimerUpdateListener> listeners = disclaimerUpdateListeners.get(disclaimer.getTypeId());
            if (!ObjectUtils.isNullOrEmpty(listeners)) {
                for (IDisclaimerUpdateListener listener : listeners) {
                    listener.disclaimerUpdated(disclaimer);
                }
            }
        }
    }

    /**
     * Placeholders start as accepted with only the type id set. If creation fails, the language
     * key is left out of the map.
     */
    private void initPlatformDisclaimer(Long typeId, String code, Map<String, PlatformDisclaimer> disclaimersByLanguage) {
        try {
            PlatformDisclaimer defaultDisclaimer = factory.createDisclaimer(typeId);
            defaultDisclaimer.setTypeId(typeId);
            defaultDisclaimer.setAccepted(true);
            disclaimersByLanguage.put(code, defaultDisclaimer);
        }
        catch (InstantiationException | IllegalAccessException e) {
            LOGGER.error(String.format("Unable create Disclaimer for type: %s", typeId), e);
        }
    }

    /**
     * Returns false for an unknown type or one with no entries. Otherwise it reads whichever
     * variant the map yields first, which relies on all variants sharing one acceptance flag, as
     * initDisclaimer and acceptDisclaimer keep them.
     */
    public boolean isAccepted(Long typeId) {
        Map<String, PlatformDisclaimer> byType = disclaimersByType.get(typeId);
        if (byType == null || byType.isEmpty()) {
            return false;
        }

        return byType.values().iterator().next().isAccepted();
    }

    /**
     * Maps the exotic-instrument type ids, 5 and 8, to ExoticInstrumentsPlatformDisclaimer; every
     * other id, listed or not, gets a plain PlatformDisclaimer.
     */
    private static class PlatformDisclaimerFactory {

        private static final Map<Long, Supplier<PlatformDisclaimer>> IMPLEMENTATIONS = new HashMap<>();

        static {
            IMPLEMENTATIONS.put(PlatformDisclaimerController.TYPE_STRATEGY, PlatformDisclaimer::new);
            IMPLEMENTATIONS.put(PlatformDisclaimerController.TYPE_REMOTE_STRATEGY, PlatformDisclaimer::new);
            IMPLEMENTATIONS.put(PlatformDisclaimerController.TYPE_HISTORICAL_TESTER, PlatformDisclaimer::new);
            IMPLEMENTATIONS.put(PlatformDisclaimerController.TYPE_FULL_ACCESS, PlatformDisclaimer::new);
            IMPLEMENTATIONS.put(PlatformDisclaimerController.TYPE_EXOTIC_INSTRUMENTS, ExoticInstrumentsPlatformDisclaimer::new);
            IMPLEMENTATIONS.put(PlatformDisclaimerController.TYPE_PATTERN_WIDGET, PlatformDisclaimer::new);
            IMPLEMENTATIONS.put(PlatformDisclaimerController.TYPE_EU_LIVE, PlatformDisclaimer::new);
            IMPLEMENTATIONS.put(PlatformDisclaimerController.TYPE_WL_EXOTIC_INSTRUMENTS, ExoticInstrumentsPlatformDisclaimer::new);
        }

        /**
         * Falls back to the plain class when the id has no supplier, so any type id yields an
         * object.
         */
        private PlatformDisclaimer createDisclaimer(Long typeId) throws InstantiationException, IllegalAccessException {
            Supplier<PlatformDisclaimer> supplier = IMPLEMENTATIONS.get(typeId);
            if (supplier == null) {
                supplier = PlatformDisclaimer::new;
            }
            return supplier.get();
        }
    }
}
