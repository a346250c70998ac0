package com.dalralix.dds2.greed.disclaimer;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.agent.strategy.StrategyType;

import java.awt.Component;
import java.util.function.Supplier;

/**
 * Disclaimer types are addressed by numeric type ids; the convenience defaults below fix which id
 * each feature asks for.
 */
public interface DisclaimerChecker {

    default Result check(long id) {
        return check(id, null);
    }

    default Result checkPluginDisclaimer() {
        return check(9);
    }

    default Result checkHistoricalTesterDisclaimer(Component parent) {
        return check(3, parent);
    }

    default Result checkEuLiveDisclaimer() {
        return check(7);
    }

    default Result checkPatternWidgetDisclaimer(Component parent) {
        return check(6, parent);
    }

    default Result checkStrategyDisclaimer(final StrategyType strategyType) {
        // Remote strategies are checked against id 2, local ones against id 1.
        return strategyType.isRemote() ? check(2) : check(1);
    }

    /**
     * Any exception while checking this disclaimer is swallowed and treated as accepted, so
     * callers never see a failure from it.
     */
    default Result checkFullAccessDisclaimer() {
        try {
            return check(4);
        } catch (Exception e) {
            return Result.OK;
        }
    }

    default Result checkPartialFillDisclaimer(Component parent) {
        return check(15, parent);
    }

    default Result checkMaxExposureDisclaimer() {
        return check(13);
    }

    /**
     * Shows not accepted disclaimer for given type and halt execution until accepted or rejected.
     *
     * @param typeId of required disclaimer
     * @param parent component for the dialog to appear over
     * @return OK if disclaimer is already accepted or it was accepted now, otherwise a result with the typeId of the rejected disclaimer
     */
    Result check(long typeId, Component parent);

    /**
     * Shows not accepted disclaimers in next order:
     * -Exotic Instrument Warning
     * -Non-professional (US CFD) Instrument
     * -Crypto
     * -Max Exposure
     * -Primary Insider
     * <p>
     * Halts execution until these disclaimers are accepted or rejected.
     * Checking stops at the first rejected disclaimer.
     *
     * @param instrument for which disclaimers are checked
     * @param ignorePrimaryInsider is set to true to ignore Primary Insider Disclaimer checking
     * @return result of checking: OK status and/or typeId of rejected disclaimer
     */
    Result checkInstrumentDisclaimers(Instrument instrument, boolean ignorePrimaryInsider);

    /**
     * Outcome of a check: a null failed type id means accepted, otherwise it holds the id of the
     * rejected disclaimer.
     */
    class Result {
        private final Long failedTypeId;

        public Result(final Long failedTypeId) {
            this.failedTypeId = failedTypeId;
        }

        /**
         * Shared accepted result; safe to reuse because the only field is final.
         */
        static final Result OK = new Result(null);

        public boolean failed() {
            return failedTypeId != null;
        }

        public Long getFailedTypeId() {
            return failedTypeId;
        }

        /**
         * Chains checks: the next check runs only when this one passed and it is not ignored, so
         * the first rejection is carried through unchanged.
         */
        Result ifOk(Supplier<Result> nextCheck, boolean ignoreNextCheck) {
            if (ignoreNextCheck) {
                return this;
            } else if (this.failed()) {
                return this;
            }
            return nextCheck.get();
        }
    }
}
