package com.landicorp.pbocengine;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pos.standin.Card;
import pos.standin.Pos;

/**
 * Stand-in for the Landi SDK (no device here): the PBOC kernel of a simulated terminal. The card
 * search presents pos.card; the IC and contactless flow confirms the card, asks for the PIN, and
 * after importPin asks for online processing with the ARQC data built from the card and the
 * amount. Callbacks arrive on the main thread; stop and abort silence what is pending.
 */
public class PBOCEngine {

    private final List<String> aids = new ArrayList<>();
    private final List<String> rids = new ArrayList<>();
    private int session;
    private Card card;
    private Map<String, String> data = new HashMap<>();
    private PBOCHandler handler;

    public interface CheckCardListener {
        void onCardSwiped(Bundle info);

        void onCardPowerUp();

        void onCardActivate();

        void onTimeout();

        void onError(int error, String message);
    }

    public interface PBOCHandler {
        void onRequestAmount();

        void onSelectApplication(List<String> applist);

        void onConfirmCardInfo(Bundle info);

        void onConfirmCertInfo(String certType, String certInfo);

        void onRequestInputPIN(boolean isOnlinePin, int retryTimes);

        void onRequestOnlineProcess(Bundle info);

        void onTransactionResult(int result, Bundle data);
    }

    public interface OnlineResultHandler {
        void onProccessResult(int result, Bundle data);
    }

    private void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    private synchronized void postDelayed(Runnable runnable, long millis) {
        int current = session;
        Pos.postDelayed(() -> {
            synchronized (this) {
                if (current != session) {
                    return;
                }
            }
            runnable.run();
        }, millis);
    }

    /**
     * The operation code is ignored here, so each call only appends the AID and never removes one
     * or clears the list.
     */
    public synchronized boolean updateAID(int operation, String aid) {
        return aids.add(aid);
    }

    public synchronized boolean updateRID(int operation, String rid) {
        return rids.add(rid);
    }

    public void checkCard(Bundle option, int timeout, CheckCardListener listener) {
        card = Pos.card();
        handler = null;
        Card presented = card;
        postDelayed(() -> {
            if (presented == null) {
                listener.onTimeout();
            } else if (presented.isMagnetic()) {
                Bundle info = new Bundle();
                info.putString("PAN", presented.pan);
                info.putString("TRACK2", presented.track2);
                info.putString("TRACK3", "");
                info.putString("EXPIRED_DATE", presented.expiry);
                listener.onCardSwiped(info);
            } else if (presented.isContactless()) {
                listener.onCardActivate();
            } else {
                listener.onCardPowerUp();
            }
        }, presented == null ? timeout * 1000L : 0);
    }

    public void startPBOC(int transType, Bundle option, PBOCHandler pbocHandler) {
        handler = pbocHandler;
        data = card.chipData(option.getLong("authAmount"), card.aid(aids));
        post(() -> {
            Bundle info = new Bundle();
            info.putString("CARD_SN", getPBOCData("CARD_SN"));
            info.putString("PAN", card.pan);
            info.putString("TRACK2", getPBOCData("TRACK2"));
            info.putString("TRACK3", "");
            info.putString("EXPIRED_DATE", getPBOCData("EXPIRED_DATE"));
            pbocHandler.onConfirmCardInfo(info);
        });
    }

    public void importAppSelect(int index) {
    }

    public void importCardConfirmResult(boolean confirmed) {
        PBOCHandler current = handler;
        if (confirmed && !card.expired()) {
            post(() -> current.onRequestInputPIN(true, 3));
        } else {
            Bundle result = new Bundle();
            result.putString("PBOC_ERROR", confirmed ? "card expired, declined offline" : "card not confirmed");
            post(() -> current.onTransactionResult(1, result));
        }
    }

    public void importCertConfirmResult(int result) {
    }

    public String getPBOCData(String tag) {
        switch (tag) {
            case "TRACK2":
                return data.get("57");
            case "CARD_SN":
                return "0" + data.get("5F34");
            case "EXPIRED_DATE":
                return card.expiry;
            default:
                return data.get(tag);
        }
    }

    public String getAppTLVList(String[] tags) {
        return Card.tlv(data, Arrays.asList(tags));
    }

    /** A magnetic card has no PBOC flow, so its PIN ends here. */
    public void importPin(int option, byte[] pin) {
        PBOCHandler current = handler;
        if (current == null) {
            return;
        }
        handler = null;
        Bundle info = new Bundle();
        info.putInt("PBOC_RESULT", 0);
        info.putString("ARQC_TLV", Card.tlv(data, Card.ARQC_TAGS));
        info.putString("REVERSAL_TLV", Card.tlv(data, Card.REVERSAL_TAGS));
        info.putString("CARD_SN", getPBOCData("CARD_SN"));
        post(() -> current.onRequestOnlineProcess(info));
    }

    public void inputOnlineResult(Bundle result, OnlineResultHandler resultHandler) {
        Bundle info = new Bundle();
        info.putString("ARQC_TLV", Card.tlv(data, Card.ARQC_TAGS));
        info.putString("SCRIPT_TLV", "");
        info.putString("REVERSAL_TLV", "");
        post(() -> resultHandler.onProccessResult("00".equals(result.getString("respCode")) ? 0 : 1, info));
    }

    public synchronized void stopCheckCard() {
        session++;
    }

    public synchronized void abortPBOC() {
        session++;
        handler = null;
    }
}
