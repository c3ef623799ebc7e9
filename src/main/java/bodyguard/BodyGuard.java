package bodyguard;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Installed as the JVM-wide default handler, so it only sees throwables from threads with no
 * handler of their own.
 */
public class BodyGuard implements Thread.UncaughtExceptionHandler {
    private static BodyGuard bGuard;

    /**
     * Calling this again replaces the stored instance and the default handler.
     */
    public static void registerGuard() {
        // crear el guard gafo
        bGuard = new BodyGuard();
        // definirlo como el gafo principal
        Thread.setDefaultUncaughtExceptionHandler(bGuard);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // mostrar info del error
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        String message = "Se ha detectado un error fatal durante la ejecución: \n" +
                "Thread: " + thread.getName() + "\n" +
                "Exception: " + trace.toString() + "\n" +
                "La aplicación se cerrará.";
       
        // mostrar ventana con el error
        showFatalErr(message);
    }

    /**
     * The dialog is modal, so setVisible blocks until it is closed; only then does the exit run.
     */
    private void showFatalErr(String err) {
        // definir la ventana del fatal
        BodyGuardDialog dlg = new BodyGuardDialog(null, true, err);
        dlg.setLocationRelativeTo(null);
        dlg.setVisible(true);
        
        // Terminates the whole JVM with a nonzero status, even when the failure came from a worker
        // thread.
        System.exit(-1);
    }
}
