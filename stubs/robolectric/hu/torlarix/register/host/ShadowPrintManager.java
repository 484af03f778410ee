// Stand-in for the host: Robolectric has no print service (PrintManager.print returns null and
// never calls the adapter). This shadow plays the print spooler on the main thread: onStart,
// onLayout (A4, 300 dpi, no margins), onWrite of all pages into the printer's output file
// <cache dir>/print/<job name>.pdf, then onFinish.
package hu.torlarix.register.host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(PrintManager.class)
public class ShadowPrintManager {

    private static final String TAG = "PrintSpooler";

    /** The file a print job's pages are written to. */
    public static File outputFile(String jobName) {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "print");
        return new File(dir, jobName.replaceAll("[^\\w .-]", "_") + ".pdf");
    }

    /**
     * Unlike Android's PrintManager.print, this does not check that the context is an Activity and
     * shows no print dialog. The adapter is driven straight through to the output file.
     */
    @Implementation
    protected PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        final File output = outputFile(jobName);
        final PrintAttributes attrs = attributes != null ? attributes : new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("stand-in", "300 dpi", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                .build();
        final CancellationSignal cancellation = new CancellationSignal();
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            adapter.onStart();
            Bundle metadata = new Bundle();
            metadata.putBoolean(PrintDocumentAdapter.EXTRA_PRINT_PREVIEW, false);
            adapter.onLayout(null, attrs, cancellation, new PrintDocumentAdapter.LayoutResultCallback() {
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                    main.post(() -> write(adapter, output, cancellation, main));
                }

                @Override
                public void onLayoutFailed(CharSequence error) {
                    Log.w(TAG, jobName + ": layout failed: " + error);
                    main.post(adapter::onFinish);
                }

                @Override
                public void onLayoutCancelled() {
                    main.post(adapter::onFinish);
                }
            }, metadata);
        });
        // Always null here, where Android's PrintManager.print returns the PrintJob it created
        // once the print service is reached.
        return null;
    }

    private static void write(PrintDocumentAdapter adapter, File output, CancellationSignal cancellation, Handler main) {
        final ParcelFileDescriptor destination;
        try {
            output.getParentFile().mkdirs();
            destination = ParcelFileDescriptor.open(output, ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        } catch (IOException e) {
            Log.w(TAG, "Can't open the printer's output " + output, e);
            adapter.onFinish();
            return;
        }
        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destination, cancellation,
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        Log.i(TAG, "Printed to " + output + " (" + output.length() + " bytes)");
                        done();
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        Log.w(TAG, "Write failed: " + error);
                        done();
                    }

                    @Override
                    public void onWriteCancelled() {
                        done();
                    }

                    private void done() {
                        try {
                            destination.close();
                        } catch (IOException ignored) {
                        }
                        main.post(adapter::onFinish);
                    }
                });
    }
}
