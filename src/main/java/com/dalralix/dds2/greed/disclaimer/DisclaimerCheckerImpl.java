/*
 * Decides whether the user must still accept a disclaimer and, if so, shows its dialog and returns
 * the user's answer. check first asks the PlatformDisclaimerController whether the type is already
 * accepted, and builds a dialog through the IDisclaimerDialogProvider only when it is not.
 * checkInstrumentDisclaimers chains per-instrument checks through Result.ifOk, so each check runs
 * only after the earlier ones passed. Every path returns Result.OK or a Result carrying the type
 * id of the rejected disclaimer.
 */
package com.dalralix.dds2.greed.disclaimer;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.InstrumentAvailabilityManager;
import com.dalralix.charts.data.datacache.FeedDataProvider;
import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.IDisclaimerDialogProvider;
import com.dalralix.dds2.greed.util.InstrumentUtils;
import com.dalralix.dds2.greed.util.PlatformDisclaimerController;

import java.awt.Component;

public class DisclaimerCheckerImpl implements DisclaimerChecker {

    private final PlatformDisclaimerController disclaimerController;
    private final IDisclaimerDialogProvider dialogProvider;

    public DisclaimerCheckerImpl(final PlatformDisclaimerController disclaimerController,
                                 final IDisclaimerDialogProvider dialogProvider) {
        this.disclaimerController = disclaimerController;
        this.dialogProvider = dialogProvider;
    }

    @Override
    public Result check(long typeId, Component parent) {
        if (isAccepted(typeId)) {
            return Result.OK;
        }
        final IDisclaimerDialog dialog = this.dialogProvider.getDialog(typeId);
        return showAndGet(dialog, parent);
    }

    /**
     * Example: if the crypto check returns a Result with type 10, the later lambdas are never
     * invoked and that Result is returned. With ignorePrimaryInsider true, the last step returns
     * the preceding result unchanged, so type 17 is never checked.
     */
    @Override
    public Result checkInstrumentDisclaimers(Instrument instrument, boolean ignorePrimaryInsider) {
        // the order is important
        return checkExoticInstrumentDisclaimer(instrument)
                .ifOk(() -> checkNonProfessionalInstrumentDisclaimer(instrument), false)
                .ifOk(() -> checkCryptoDisclaimer(instrument), false)
                .ifOk(() -> checkMaxExposureDisclaimer(instrument), false)
                .ifOk(() -> checkPrimaryInsiderDisclaimer(instrument), ignorePrimaryInsider);
    }

    private Result checkExoticInstrumentDisclaimer(Instrument instrument) {
        if (!InstrumentAvailabilityManager.getInstance().isExoticInstrument(instrument)) {
            return Result.OK;
        }
        // The exotic warning uses a different disclaimer type on the Dalralix platform than
        // elsewhere.
        return check(CommonContext.isDalralixPlatform() ? 5 : 8);
    }

    private Result checkNonProfessionalInstrumentDisclaimer(Instrument instrument) {
        if (!InstrumentAvailabilityManager.getInstance().isUsCfdInstrument(instrument)) {
            return Result.OK;
        }
        return check(12);
    }

    private Result checkCryptoDisclaimer(final Instrument instrument) {
        if (!InstrumentUtils.isCrypto(instrument)) {
            return Result.OK;
        }
        return check(10);
    }

    /**
     * The interface's no-argument checkMaxExposureDisclaimer checks type 13 for any caller. This
     * overload checks it only when the platform service reports reduced exposure and the
     * instrument is marked reduced exposure.
     */
    private Result checkMaxExposureDisclaimer(final Instrument instrument) {
        final PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
        if (!platformServiceProvider.isReducedExposure()) {
            return Result.OK;
        }
        if (!instrument.isReducedExp()) {
            return Result.OK;
        }
        return check(13);
    }

    /**
     * Reaches type 17 only for a CFD stock instrument that the default feed provider is not yet
     * subscribed to, and only when the platform service enables the primary insider disclaimer.
     * Every other case returns OK.
     */
    private Result checkPrimaryInsiderDisclaimer(Instrument instrument) {
        final boolean subscribedToInstrument = FeedDataProvider.getDefaultInstance().isSubscribedToInstrument(instrument);
        final boolean isCFDStocks  = instrument.getGroup().isCfdStocks();
        if (isCFDStocks && subscribedToInstrument) {
            // Already subscribed to the CFD stock, so the primary insider disclaimer is not shown
            return Result.OK;
        }

        final PlatformServiceProvider platformServiceProvider = PlatformServiceProvider.getInstance();
        if (!platformServiceProvider.isShowPrimaryInsiderDisclaimer()) {
            return Result.OK;
        }
        // The primary insider disclaimer is shown only for CFD stock instruments
        if (!isCFDStocks) {
            return Result.OK;
        }
        return check(17);
    }

    private boolean isAccepted(long typeId) {
        return disclaimerController.isAccepted(typeId);
    }

    /**
     * isAccepted is read straight after showDialog, so this relies on showDialog returning only
     * once the user has answered. A rejection reports the type id of the dialog's own disclaimer,
     * not the id the caller passed in.
     */
    private Result showAndGet(final IDisclaimerDialog dialog, final Component parent) {
        dialog.showDialog(parent);

        if (dialog.isAccepted()) {
            return Result.OK;
        }
        return new Result(dialog.getDisclaimer().getTypeId());
    }
}
