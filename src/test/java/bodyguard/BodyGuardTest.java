/*
 * Tests the crash guard and its fatal-error dialog by driving Swing windows. The copy test builds
 * a dialog in this JVM, while the guard and preview tests start a second JVM that runs this
 * class's main, then check its exit status and what it printed. In the child, main waits for the
 * dialog titled Error Fatal, prints its text area's text to standard output, which runChild
 * redirects to a temporary file, and then closes the dialog.
 */
package bodyguard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * One test a job. The guard and the preview end the JVM, so they run in a child JVM through main.
 */
public class BodyGuardTest {

    @Test
    public void guardShowsTheFatalDialogAndExitsWith255AfterOk() throws Exception {
        // The child must exit with 255, and its whole output is the dialog's text, from its
        // opening sentence to its closing one.
        String text = runChild("guard", 255);
        assertTrue(text.startsWith("Se ha detectado un error fatal durante la ejecución:"), text);
        assertTrue(text.contains("Thread: worker\n"), text);
        assertTrue(text.contains("java.lang.IllegalStateException: the worker failed"), text);
        // A frame from the lambda in main shows the trace carries the worker's own stack.
        assertTrue(text.contains("\tat bodyguard.BodyGuardTest.lambda$"), text);
        assertTrue(text.endsWith("La aplicación se cerrará."), text);
    }

    @Test
    public void copyPutsTheWholeTextOnTheClipboardAndConfirms() throws Exception {
        String message = "Thread: main\nException: java.lang.Error\n\tat a.B.c(B.java:1)\nFin.";
        BodyGuardDialog dialog = new BodyGuardDialog(null, true, message);
        EventQueue.invokeLater(() -> dialog.setVisible(true));
        // The dialog is shown later on the event thread, so waitForDialog polls until it is
        // showing before the button is looked up.
        click(waitForDialog("Error Fatal"), "Copiar a portapapeles");

        JDialog info = waitForDialog("Información");
        assertEquals("Se ha copiado la descripción del error al portapapeles.",
                find(info, JOptionPane.class, pane -> true).getMessage());
        click(info, null);
        // waitFor wants a non-null result, so the probe yields the dialog only once it has stopped
        // showing.
        waitFor("the message to close", () -> info.isShowing() ? null : info);
        assertEquals(message,
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        // the fatal dialog answers again: its OK closes it
        click(dialog, "OK");
        // isDisplayable turns false only once the dialog is disposed, not merely hidden.
        waitFor("the dialog to close", () -> dialog.isDisplayable() ? null : dialog);
    }

    @Test
    public void previewShowsTestAndExitsWith0OnClose() throws Exception {
        assertEquals("Test", runChild("preview", 0));
    }

    /** The child JVM: "guard" crashes a worker thread under the guard, else the preview runs. */
    public static void main(String[] args) throws Exception {
        // args[0] is the job that runChild passes; anything other than guard runs the preview.
        boolean guard = args[0].equals("guard");
        if (guard) {
            BodyGuard.registerGuard();
            new Thread(() -> {
                throw new IllegalStateException("the worker failed");
            }, "worker").start();
        } else {
            BodyGuardDialog.main(new String[0]);
        }
        JDialog dialog = waitForDialog("Error Fatal");
        // The stream writes in UTF-8, the charset runChild decodes with; the explicit flush is
        // needed because print without a line end does not trigger autoflush.
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        out.print(find(dialog, JTextArea.class, area -> true).getText());
        out.flush();
        if (guard) {
            click(dialog, "OK");
        } else {
            // The preview is closed the way its close button would close it, and the parent then
            // expects exit status 0.
            WindowEvent closing = new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING);
            EventQueue.invokeLater(() -> dialog.dispatchEvent(closing));
        }
    }

    private static String runChild(String job, int status) throws Exception {
        File out = File.createTempFile("bodyguard", ".txt");
        out.deleteOnExit();
        // The child uses this JVM's java binary and class path; its errors go to this process's
        // stderr, so child failures stay visible.
        Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), BodyGuardTest.class.getName(), job)
                .redirectOutput(out).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // A child still running after 30 seconds is killed and the test fails; fail throws, so
        // exitValue is never read on a live process.
        if (!child.waitFor(30, TimeUnit.SECONDS)) {
            child.destroyForcibly();
            fail("the child JVM still ran after 30 seconds");
        }
        assertEquals(status, child.exitValue());
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    }

    private static JDialog waitForDialog(String title) throws InterruptedException {
        return waitFor(title, () -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            return null;
        });
    }

    private static <T> T waitFor(String what, Supplier<T> probe) throws InterruptedException {
        // Polls every 50 ms for up to 10000 ms; fail always throws, and its generic return lets it
        // end the method as type T.
        long end = System.currentTimeMillis() + 10000;
        for (; System.currentTimeMillis() < end; Thread.sleep(50)) {
            T found = probe.get();
            if (found != null) {
                return found;
            }
        }
        return fail("timed out waiting for " + what);
    }

    private static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        // Depth-first: each component is tested before its own children, so the first match in
        // component order wins, or null when none matches.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks, later on the event thread, the button with that text, or the first one for null. */
    private static void click(Container root, String text) {
        AbstractButton button = find(root, AbstractButton.class,
                b -> text == null || text.equals(b.getText()));
        assertNotNull(button, text);
        EventQueue.invokeLater(button::doClick);
    }
}
