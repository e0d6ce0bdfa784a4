package pos.standin;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in helper: the card of pos.card ("mag:", "ic:" or "nfc:" and a track 2 such as
 * 6222021234567890128=3012201123456789) and the chip data a card reader reads from it.
 */
public class Card {

    /** Tags of the ARQC data (field 55) that the kernels hand to the terminal. */
    public static final List<String> ARQC_TAGS = Arrays.asList("9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A",
            "9C", "9F02", "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09", "9F41");
    /** Tags of the reversal data the kernels keep for the online request. */
    public static final List<String> REVERSAL_TAGS = Arrays.asList("95", "9F1E", "9F10", "9F36");
    private static int transactionCounter;
    private static final Random RANDOM = new Random();

    public final String kind;
    public final String track2;
    public final String pan;
    public final String expiry;
    public final String serviceCode;

    Card(String setting) {
        int colon = setting.indexOf(':');
        kind = setting.substring(0, colon);
        track2 = setting.substring(colon + 1).replace('D', '=');
        int separator = track2.indexOf('=');
        pan = track2.substring(0, separator);
        expiry = track2.substring(separator + 1, separator + 5);
        serviceCode = track2.substring(separator + 5, Math.min(track2.length(), separator + 8));
    }

    public boolean isMagnetic() {
        return "mag".equals(kind);
    }

    public boolean isContactless() {
        return "nfc".equals(kind);
    }

    /** The expiry month (YYMM) is before this month: the kernel declines the card offline. */
    public boolean expired() {
        return expiry.compareTo(new SimpleDateFormat("yyMM", Locale.US).format(new Date())) < 0;
    }

    /** Track 2 as the chip holds it (tag 57): 'D' as separator, padded with 'F'. */
    public String track2Equivalent() {
        String value = track2.replace('=', 'D');
        return value.length() % 2 == 0 ? value : value + "F";
    }

    /** The AID of the card's brand among the loaded AIDs (9F06 of each AID parameter). */
    public String aid(List<String> loadedAidParameters) {
        String rid = pan.startsWith("4") ? "A000000003" : pan.startsWith("5") ? "A000000004" : "A000000333";
        for (String parameter : loadedAidParameters) {
            if (parameter.startsWith("9F06")) {
                int length = Integer.parseInt(parameter.substring(4, 6), 16);
                String aid = parameter.substring(6, 6 + 2 * length);
                if (aid.startsWith(rid)) {
                    return aid;
                }
            }
        }
        return rid.equals("A000000333") ? rid + "010101" : rid + "1010";
    }

    /** The chip's data for one transaction, tag to hex value. */
    public Map<String, String> chipData(long amount, String aid) {
        int counter;
        synchronized (Card.class) {
            counter = ++transactionCounter;
        }
        String date = new SimpleDateFormat("yyMMdd", Locale.US).format(new Date());
        String unpredictable = String.format("%08X", RANDOM.nextInt());
        String amountField = String.format(Locale.US, "%012d", amount);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("57", track2Equivalent());
        data.put("5A", pan.length() % 2 == 0 ? pan : pan + "F");
        data.put("5F24", expiry + "31");
        data.put("5F34", "01");
        data.put("9F06", aid);
        data.put("9F26", Crypto.hex(Arrays.copyOf(Crypto.deviceSecret(pan, amountField + date + counter + unpredictable), 8)));
        data.put("9F27", "80");
        data.put("9F10", "07010103A00000");
        data.put("9F37", unpredictable);
        data.put("9F36", String.format("%04X", counter));
        data.put("95", "0000000000");
        data.put("9A", date);
        data.put("9C", "00");
        data.put("9F02", amountField);
        data.put("5F2A", "0156");
        data.put("82", "7C00");
        data.put("9F1A", "0156");
        data.put("9F03", "000000000000");
        data.put("9F33", "E0F8C8");
        data.put("9F34", "420300");
        data.put("9F35", "22");
        data.put("9F1E", Crypto.hex("00000001".getBytes()));
        data.put("84", aid);
        data.put("9F09", "0030");
        data.put("9F41", String.format("%08d", counter));
        return data;
    }

    /** Tag, length and value of each listed tag that the data holds, in the order given. */
    public static String tlv(Map<String, String> data, List<String> tags) {
        StringBuilder sb = new StringBuilder();
        for (String tag : tags) {
            String value = data.get(tag);
            if (value != null) {
                sb.append(tag).append(String.format("%02X", value.length() / 2)).append(value);
            }
        }
        return sb.toString();
    }
}
