package pos.standin;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in helper shared by the Sunmi, Landi and Newland device stand-ins: the settings of the
 * simulated terminal (pos.card, pos.pin, pos.printer.out) and the main thread that device
 * callbacks are delivered on.
 */
public final class Pos {

    private Pos() {
    }

    /** Runs a device callback on the main thread, as the project's code expects. */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Runs a device callback on the main thread after a delay, such as a reader's timeout. */
    public static void postDelayed(Runnable runnable, long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, millis);
    }

    /** A vendor callback, which may throw RemoteException as an AIDL call does. */
    public interface RemoteCall {
        void run() throws RemoteException;
    }

    /** Runs a vendor callback on the main thread after a delay; a RemoteException it throws is logged. */
    public static void postRemote(RemoteCall call, long millis) {
        postDelayed(() -> {
            try {
                call.run();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }, millis);
    }

    /** The card presented to the reader, or null when no card is presented. */
    public static Card card() {
        String value = System.getProperty("pos.card", "");
        return value.isEmpty() ? null : new Card(value);
    }

    /** "" confirms without PIN, "cancel" cancels, digits are the PIN entered. */
    public static String pin() {
        return System.getProperty("pos.pin", "");
    }

    public static boolean pinCancelled() {
        return "cancel".equals(pin());
    }

    /**
     * Appends printed lines to pos.printer.out, or to standard output when it is unset. False when
     * that file can't be written (a folder, say): the printer is out of paper.
     */
    public static synchronized boolean print(CharSequence lines) {
        String file = System.getProperty("pos.printer.out", "");
        if (file.isEmpty()) {
            System.out.print(lines);
            return true;
        }
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8, true)) {
            writer.write(lines.toString());
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
