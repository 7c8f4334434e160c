package com.dortaro.app;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PaymentSmsParser {
    private PaymentSmsParser() {}

    /** Addresses of ManualSmsActivity.PROVIDER_ADDRESS, each beside its wallet's name. */
    private static final String[][] WALLETS = {
            {"bkash", "bKash"}, {"nagad", "Nagad"}, {"16216", "Rocket"}, {"upay", "Upay"},
            {"mcash", "mCash"}, {"16495", "16495"}, {"ok wallet", "OK Wallet"}, {"tap", "Tap"},
            {"09638900800", "09638900800"}, {"cellfin", "CellFin"}, {"pathao", "Pathao Pay"}
    };
    private static final Pattern AMOUNT = Pattern.compile("(?i)(?:tk\\.?|bdt|৳|amount:?)\\s*(\\d[\\d,]*(?:\\.\\d+)?)");
    private static final Pattern TRX_ID = Pattern.compile("(?i)(?:trx|txn|transaction)\\s*id\\s*[:#.]?\\s*([a-z0-9]{6,})");
    private static final Pattern RECEIVED = Pattern.compile("(?i)receiv|cash\\s*in|credited");

    public static class Result {
        public boolean isPayment;
        public String displayName;
        public String amount;
        public String trxId;
    }

    /** An empty providerAddress means the wallet is detected from the text. */
    public static Result parse(String providerAddress, String body) {
        Result r = new Result();
        String address = providerAddress == null ? "" : providerAddress.toLowerCase(Locale.ROOT);
        String text = body.toLowerCase(Locale.ROOT);
        for (String[] w : WALLETS) {
            boolean match = address.isEmpty()
                    ? text.contains(w[0]) || text.contains(w[1].toLowerCase(Locale.ROOT))
                    : address.contains(w[0]);
            if (match) {
                r.displayName = w[1];
                break;
            }
        }
        Matcher amount = AMOUNT.matcher(body);
        if (amount.find()) r.amount = amount.group(1).replace(",", "");
        Matcher trx = TRX_ID.matcher(body);
        if (trx.find()) r.trxId = trx.group(1);
        r.isPayment = r.displayName != null && r.amount != null && RECEIVED.matcher(body).find();
        return r;
    }

    /** The wallet's own address for a recognised payment, else providerAddress. */
    public static String resolveAddress(String providerAddress, Result result) {
        for (String[] w : WALLETS) {
            if (w[1].equals(result.displayName)) return w[0];
        }
        return providerAddress;
    }
}
